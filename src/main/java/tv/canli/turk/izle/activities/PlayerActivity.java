/*
 * Plays a live stream with Android's MediaPlayer on a full-screen surface and hands the same
 * stream to VitamioActivity if native playback reports an error. onCreate reads the "type" extra
 * and either keeps the given URL or starts one of three asynchronous HTTP fetches that scrape a
 * stream address from a page with regular expressions. Two events must both happen before
 * playback: a fetch stores the address in resolvedUrl through prepareStream, and surfaceCreated
 * builds the MediaPlayer. Whichever comes second starts preparation, and onPrepared starts
 * playback. An interstitial ad is requested on create and may be shown on destroy, depending on
 * AdTrigger.
 */
package tv.canli.turk.izle.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.manager.App;
import tv.canli.turk.izle.player.AdTrigger;

/**
 * Registers itself as the SurfaceHolder callback in onCreate, and as the prepared, info and error
 * listener on each MediaPlayer it prepares.
 */
public class PlayerActivity extends AppCompatActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback   {

    /**
     * Value of the "type" extra. It selects the fetch run in onCreate and the extras resent in
     * onError. Both places call equals on it, so the extra must be present.
     */
    private String streamType;
    private String url;
    private String header;
    private String referer;
    private String pattern;
    private String staticUrl;
    /**
     * Unescaped stream address found by a fetch. It is null until a fetch matches and is cleared
     * again by onError. surfaceCreated reads it to prepare a player that was made after the fetch
     * finished.
     */
    private String resolvedUrl;

    /**
     * Created in surfaceCreated, then released and set to null in surfaceDestroyed, so it exists
     * only while the surface does.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceView v;
    private SurfaceHolder surfaceHolder;
    private ProgressBar progressBar;
    private InterstitialAd interstitialAd;

    Tracker tracker;
    /**
     * Launching intent, kept so that onError can resend its original extras.
     */
    Intent intent;

    /**
     * A new request object is built on every call. The listener set in onCreate calls this again
     * from its onAdClosed override.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Used for the direct-URL type. Only the URL is unescaped here, and the type extra is this
     * activity's own streamType.
     */
    private void openVitamioPlayer(String name, String URL) {
        Intent i_player = new Intent(PlayerActivity.this, VitamioActivity.class);
        i_player.putExtra("URL", unescapeUrl(URL));
        i_player.putExtra("type", streamType);
        i_player.putExtra("title",name);
        startActivity(i_player);

    }

    private void resolveByPattern(String URL, final String pattern, final String staticUrl){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // matcher.group(1) is read after a match, so the pattern extra must define at
                // least one capturing group.
                Pattern urlPattern = Pattern.compile(pattern);
                // The body is decoded with the platform's default charset.
                Matcher matcher = urlPattern.matcher(new String(responseBody));
                if (matcher.find()) {
                    String streamUrl = staticUrl + matcher.group(1);
                    prepareStream(streamUrl);
                }else{
                    // The greedy .* makes this capture the last quoted value after src: on the
                    // page. For example, src: "a", "b" yields b.
                    urlPattern = Pattern.compile("src:.*\"(.*?)\"");
                    matcher = urlPattern.matcher(new String(responseBody));
                    if (matcher.find()) {
                        String streamUrl = staticUrl + matcher.group(1);
                        prepareStream(streamUrl);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed fetch only hides the indicator and leaves the activity open with no
                // stream, unlike resolveWithReferer, which finishes.
                Toast.makeText(PlayerActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
                showLoading(false);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Runs when the request starts, so the indicator and the download toast appear
                // before any response arrives.
                showLoading(true);
            }
        });

    }

    /**
     * Used for type "3". The User-Agent header is always sent, and the referer is sent as a plain
     * header value when non-empty. The method then prepares group 1 of the pattern, or of a
     * generic source src= match. No staticUrl prefix is added on this path.
     */
    private void resolveWithHeaders(final String streamUrl, final String userAgent, final String referer, final String pattern) {
        AsyncHttpClient httpClient2 = new AsyncHttpClient();
        httpClient2.addHeader("User-Agent", userAgent);
        if ( ! referer.isEmpty()) {
            httpClient2.addHeader("Referer", referer);
        }
        httpClient2.get(streamUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String decodedHtml = new String (responseBody);
                Pattern urlPattern = Pattern.compile(pattern);
                Matcher matcher = urlPattern.matcher(decodedHtml);
                if (matcher.find()) {

                    prepareStream(matcher.group(1));
                }else{
                    // The class ["|'] accepts a double quote, a pipe or a single quote. For
                    // example, <source src='x.m3u8'> gives x.m3u8.
                    urlPattern = Pattern.compile("source src=[\"|'](.*?)[\"|']");
                    matcher = urlPattern.matcher(decodedHtml);
                    if (matcher.find()) {
                        prepareStream(matcher.group(1));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(PlayerActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
                showLoading(false);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading(true);
            }
        });
    }

    /**
     * Used for type "2". Here the referer extra is a JSON object whose "Referer" key supplies the
     * header. An empty pattern switches to the common pattern list and then to picking a line of
     * the raw body.
     */
    private void resolveWithReferer(final String streamUrl, final String userAgent, final String referer, final String pattern, final String staticUrl) {

        // Tried in array order, and the first pattern that finds anything decides the result.
        // Order therefore matters: the broad catch-all patterns such as "(http.*)" sit near the
        // end.
        String[] commonPatterns = new String[]{"source src=[\"|'](.*?)[\"|']",
                "file[\\s]*\\:[\\s\\n\\r]+[\\'\\\"]([^\\'\\\"]+)",
                "\"ht_stream_m3u8\":\"(.*?)\"",
                "[\"|']url['|\"]:[\"|'](.*?)[\"|']",
                "file:[\\\"|\\'](.*?)[\\\"|\\']",
                "\"Url\":\"(.*?)\"",
                "\\#EXT.+[\\t\\r\\s\\n]+(http(s)?:\\/{2}[^\\n]+)",
                "src\\s?:\\s?['|\"](.*?)['|\"]",
                "['|\"]src['|\"]:\\s*['|\"](.*?)['|\"]",
                "\"(http.*?)\\n\"",
                "\"(http.*)\"",
                "src:.*\"(.*?)\""};

        AsyncHttpClient httpClient2 = new AsyncHttpClient();
        if ( ! userAgent.isEmpty()) {
            httpClient2.addHeader("User-agent", userAgent);
        }
        if ( ! referer.isEmpty()) {
            try {
                JSONObject jObject = new JSONObject(referer);
                String headerRef = jObject.getString("Referer");
                httpClient2.addHeader("Referer", headerRef);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        httpClient2.get(streamUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String decodedHtml = new String (responseBody);

                Pattern urlPattern;
                Matcher matcher;

                String streamUrl = null;

                if (pattern.isEmpty()) {

                    for (String p : commonPatterns) {

                        urlPattern = Pattern.compile(p);
                        matcher = urlPattern.matcher(decodedHtml);

                        if (matcher.find()) {

                            if (matcher.groupCount() > 1) {
                                for (int i = 0; i < matcher.groupCount(); i++) {
                                    if (matcher.group(i).contains(".m3u8")) {
                                        streamUrl = matcher.group(i);
                                    }
                                }
                            } else {

                                streamUrl = matcher.group(1);
                            }

                            if (streamUrl != null) {
                                streamUrl = unescapeUrl(streamUrl);
                                prepareStream(streamUrl);
                            }

                            // The loop stops at the first pattern that matched, even if no URL was
                            // kept, and leaves streamUrl null for the fallback below.
                            break;
                        }
                    }

                    if (streamUrl == null) {

                        // Fallback that splits the body on the line separator and takes the
                        // second-to-last line, or the only line. String.split drops trailing empty
                        // strings, so "a\nb\nc\n" gives a, b, c and picks b. A body made only of
                        // separators gives length 0 and prepares nothing.
                        String[] streams = decodedHtml.split(System.getProperty("line.separator"));
                        if (streams.length != 0) {
                            String stream;
                            if (streams.length > 1) {
                                stream = streams[streams.length-2];
                            }
                            else {
                                stream = streams[0];
                            }

                            prepareStream(stream);
                        }
                    }

                }
                else {

                    String regex = pattern;
                    if (pattern.contains("m3u8?")) {
                        // escape the query mark so "m3u8?" is matched literally
                        regex = pattern.replace("m3u8?", "m3u8\\?").replace("(.*?)\"","(.*?)\\\"");
                    }

                    // the dvr parameter is removed from the page before matching
                    decodedHtml = decodedHtml.replace("dvr=true&","");

                    urlPattern = Pattern.compile(regex);
                    matcher = urlPattern.matcher(decodedHtml);

                    if ( ! staticUrl.isEmpty()) {
                        if (matcher.find()) {
                            streamUrl = staticUrl + matcher.group(1);
                            prepareStream(streamUrl);
                        }
                    } else {
                        if (matcher.find()) {
                            streamUrl = matcher.group(1);
                            prepareStream(streamUrl);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(PlayerActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
                // On this path a failed fetch also closes the activity.
                finish();
                showLoading(false);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading(true);
            }
        });
    }

    /**
     * Forwards the intent's own page URL and raw extras, so VitamioActivity repeats the same type
     * "3" fetch itself.
     */
    private void openVitamioWithHeaders(String name, String type, String URL, String userAgent, String referer, String pattern) {
        Intent i_player = new Intent(PlayerActivity.this, VitamioActivity.class);
        i_player.putExtra("URL", URL);
        i_player.putExtra("type", type);
        i_player.putExtra("header", userAgent);
        i_player.putExtra("referer", referer);
        i_player.putExtra("title",name);
        i_player.putExtra("pattern", pattern);
        startActivity(i_player);

    }

    /**
     * Sends the same extras as openVitamioWithHeaders plus staticUrl, which is the set
     * VitamioActivity's onCreate reads for type "2".
     */
    private void openVitamioWithStaticUrl(String name, String type, String URL, String userAgent, String referer, String pattern, String staticUrl) {
        Intent i_player = new Intent(PlayerActivity.this, VitamioActivity.class);
        i_player.putExtra("URL", URL);
        i_player.putExtra("type", type);
        i_player.putExtra("header", userAgent);
        i_player.putExtra("referer", referer);
        i_player.putExtra("title",name);
        i_player.putExtra("pattern", pattern);
        i_player.putExtra("staticUrl", staticUrl);
        startActivity(i_player);

    }

    /**
     * The toast appears only when loading turns on. Turning it off uses INVISIBLE, so the bar
     * keeps its layout space.
     */
    private void showLoading(boolean status) {
        if (status) {
            Toast.makeText(this, R.string.downloadStream, Toast.LENGTH_SHORT).show();
        }
        progressBar.setVisibility( status ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The address is kept, so that surfaceCreated prepares it when there is no player yet, or
     * again when the user comes back. An exception from setDataSource or prepareAsync is handled
     * as a playback error. Unescaping again is harmless because unescapeUrl is idempotent.
     */
    private void prepareStream(String streamUrl) {
        resolvedUrl = unescapeUrl(streamUrl);
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setDataSource(resolvedUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);

        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Sends the extras that VitamioActivity reads for its fallback type, so it repeats the pattern
     * fetch with staticUrl.
     */
    private void openVitamioWithPattern(String name, String type, String URL, String pattern, String staticUrl) {
        Intent i_player = new Intent(this, VitamioActivity.class);
        i_player.putExtra("URL", URL);
        i_player.putExtra("type", type);
        i_player.putExtra("pattern", pattern);
        i_player.putExtra("staticUrl", staticUrl);
        i_player.putExtra("title",name);
        startActivity(i_player);

    }

    private static String unescapeUrl(String streamUrl) {
        return streamUrl.replace("\\","");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_player);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The onAdClosed override requests again, so another request follows each closed ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });

        loadAd();

        v = (SurfaceView) findViewById(R.id.surface);
        progressBar = (ProgressBar) findViewById(R.id.google_progress);
        progressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tracker = ((App)getApplication()).getTracker();
        tracker.setScreenName("Player");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        surfaceHolder = v.getHolder();
        intent = getIntent();
        streamType = intent.getStringExtra("type");
        // Type "1" plays the URL as given, so no fetch runs and surfaceCreated prepares it
        // directly.
        if(streamType.equals("1")) {
            url = intent.getStringExtra("URL");
            Toast.makeText(this, R.string.downloadStream, Toast.LENGTH_SHORT).show();
        } else if (streamType.equals("2")) {
            url = intent.getStringExtra("URL");
            header = intent.getStringExtra("header");
            referer = intent.getStringExtra("referer");
            pattern = intent.getStringExtra("pattern");
            staticUrl = intent.getStringExtra("staticUrl");
            resolveWithReferer(url, header, referer, pattern, staticUrl);
        } else if (streamType.equals("3")) {
            url = intent.getStringExtra("URL");
            header = intent.getStringExtra("header");
            referer = intent.getStringExtra("referer");
            pattern  = intent.getStringExtra("pattern");
            resolveWithHeaders(url, header, referer, pattern);
        } else {
            url = intent.getStringExtra("URL");
            pattern  = intent.getStringExtra("pattern");
            staticUrl  = intent.getStringExtra("staticUrl");
            resolveByPattern(url, pattern, staticUrl);
        }
        // surfaceCreated reads streamType and url, and both are set above.
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onDestroy() {
        // Runs only when both interstitialAd.isLoaded() and AdTrigger.shouldShowAd hold.
        if (interstitialAd.isLoaded() && AdTrigger.shouldShowAd(this)) {
            interstitialAd.show();
        }
        super.onDestroy();
    }

    /**
     * On any native error, a tracker event is logged and the same stream is reopened in
     * VitamioActivity using the original intent extras. This activity is not finished, but drops
     * the address it resolved, so the surface made when the user comes back does not play it
     * again. Returning false lets MediaPlayer go on to its completion listener, and none is set
     * here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        resolvedUrl = null;

        tracker.send(new HitBuilders.EventBuilder().setCategory("Player: "+getIntent().getStringExtra("title")).setAction("Error").setLabel(getIntent().getStringExtra("title")).build());

        // Each branch resends exactly the extras that VitamioActivity's onCreate reads for that
        // type.
        if(streamType.equals("1")) {
            url = intent.getStringExtra("URL");
            openVitamioPlayer(intent.getStringExtra("title"), url);
        } else if (streamType.equals("2")) {
            url = intent.getStringExtra("URL");
            header = intent.getStringExtra("header");
            referer = intent.getStringExtra("referer");
            pattern = intent.getStringExtra("pattern");
            staticUrl = intent.getStringExtra("staticUrl");
            openVitamioWithStaticUrl(intent.getStringExtra("title"), streamType, url, header, referer, pattern, staticUrl);

        } else if (streamType.equals("3")) {
            url = intent.getStringExtra("URL");
            header = intent.getStringExtra("header");
            referer = intent.getStringExtra("referer");
            pattern  = intent.getStringExtra("pattern");
            openVitamioWithHeaders(intent.getStringExtra("title"), streamType, url, header, referer, pattern);
        } else {
            url = intent.getStringExtra("URL");
            pattern  = intent.getStringExtra("pattern");
            staticUrl  = intent.getStringExtra("staticUrl");
            openVitamioWithPattern(intent.getStringExtra("title"), streamType, url, pattern, staticUrl);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Every info event is ignored.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Counts each prepared stream with AdTrigger, then starts playback and hides the
        // indicator.
        AdTrigger.incrementAdCounter(this);
        mp.start();
        showLoading(false);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Player: "+getIntent().getStringExtra("title")).setAction("Play").setLabel(getIntent().getStringExtra("title")).build());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int fmt, int width, int height) {
    }

    /**
     * Only type "1" already knows its URL, so it is prepared here. The other types get a player
     * attached to the surface, and prepare the address their fetch resolved, if it came already.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if(streamType.equals("1")){
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (resolvedUrl != null) {
                    prepareStream(resolvedUrl);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaving the screen destroys the surface, which stops and frees the player. Coming back
     * creates a new one, and surfaceCreated then plays url for type "1" or resolvedUrl for the
     * other types unless onError cleared it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

}
