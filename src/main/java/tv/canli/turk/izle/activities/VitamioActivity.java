/*
 * Plays a stream in a Vitamio VideoView, reading the same intent extras and using the same
 * resolution paths as PlayerActivity, which opens it after a native playback error. Type "1" gives
 * the URL to the view directly. The other types fetch a page with async HTTP and pass the scraped
 * address to playUrl. The prepared listener hides the progress bar, buffering info events pause
 * and resume playback, and any error closes the activity after a toast.
 */
package tv.canli.turk.izle.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.manager.App;

public class VitamioActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    private String streamType;
    private String url;
    private String header;
    private String referer;
    private String pattern;
    private String staticUrl;
    private VideoView videoView;
    private ProgressBar progressBar;

    Tracker tracker;
    Intent intent;

    /**
     * Puts staticUrl before group 1 of the first match and logs the result. There is no fallback
     * pattern here, so a page that does not match plays nothing and the bar stays visible.
     */
    private void fetchByPattern(String URL, final String pattern, final String staticUrl){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Pattern urlPattern = Pattern.compile(pattern);
                Matcher matcher = urlPattern.matcher(new String(responseBody));
                if (matcher.find()) {
                    String streamUrl = staticUrl + matcher.group(1);
                    Log.e("VitamioActivityStatic", streamUrl);
                    playUrl(streamUrl);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(VitamioActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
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
     * Always sends the User-Agent header and sends the referer as a plain value when non-empty. It
     * plays group 1 of the pattern, or of a generic source src= match, with no staticUrl prefix.
     */
    private void fetchWithHeaders(final String streamUrl, final String userAgent, final String referer, final String pattern) {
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

                    playUrl(matcher.group(1));
                }else{
                    urlPattern = Pattern.compile("source src=[\"|'](.*?)[\"|']");
                    matcher = urlPattern.matcher(decodedHtml);
                    if (matcher.find()) {
                        playUrl(matcher.group(1));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(VitamioActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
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
     * Matches the same way as PlayerActivity's resolveWithReferer, except that a given pattern is
     * used unchanged: "m3u8?" is not escaped and "dvr=true&" is not removed from the page.
     */
    private void fetchWithReferer(final String streamUrl, final String userAgent, final String referer, final String pattern, final String staticUrl) {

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
                // The referer must be a JSON object with a "Referer" key. Otherwise the exception
                // is only logged and no Referer header is sent.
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

                            // Only the two-group #EXT pattern takes this branch. It keeps the last
                            // of groups 0 to groupCount-1 that contains .m3u8, which may leave
                            // streamUrl null.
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
                                playUrl(streamUrl);
                            }

                            break;
                        }
                    }

                    if (streamUrl == null) {

                        // Fallback to the second-to-last non-trailing line of the body, or the
                        // only line. For example, "a\nb\nc\n" plays b.
                        String[] streams = decodedHtml.split(System.getProperty("line.separator"));
                        if (streams.length != 0) {
                            String stream;
                            if (streams.length > 1) {
                                stream = streams[streams.length-2];
                            }
                            else {
                                stream = streams[0];
                            }

                            playUrl(stream);
                        }
                    }
                }
                else {

                    urlPattern = Pattern.compile(pattern);
                    matcher = urlPattern.matcher(decodedHtml);

                    if ( ! staticUrl.isEmpty()) {
                        if (matcher.find()) {
                            streamUrl = staticUrl + matcher.group(1);
                            playUrl(streamUrl);
                        }
                    } else {
                        if (matcher.find()) {
                            streamUrl = matcher.group(1);
                            playUrl(streamUrl);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(VitamioActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
                // A failed fetch closes this activity as well as hiding the bar.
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

    private void showLoading(boolean status) {
        if (status) {
            Toast.makeText(this, R.string.downloadStream, Toast.LENGTH_SHORT).show();
        }
        progressBar.setVisibility( status ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both the logged value and the URI passed to the view are unescaped. The prepared and error
     * listeners set in onCreate report the outcome.
     */
    private void playUrl(String streamUrl) {
        Log.e("Stream", unescapeUrl(streamUrl));
        videoView.setVideoURI(Uri.parse(unescapeUrl(streamUrl)));
    }

    private static String unescapeUrl(String streamUrl) {
        return streamUrl.replace("\\","");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vitamio);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If Vitamio is not initialized, finish is requested, but the rest of onCreate still runs.
        // Exceptions from the check are ignored.
        try {
            if (!Vitamio.isInitialized(getApplicationContext())) {
                Toast.makeText(VitamioActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
        }
        videoView = (VideoView) findViewById(R.id.vitamio_videoView);
        videoView.setVideoLayout(2, 0);
        videoView.setOnInfoListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_buffering);
        progressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());
        tracker = ((App)getApplication()).getTracker();
        tracker.setScreenName("Player");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        progressBar.setVisibility(View.VISIBLE);
        intent = getIntent();
        streamType = intent.getStringExtra("type");
        // Type "1" is set on the view right away. The other types reach the view through playUrl
        // when their fetch matches.
        if (streamType.equals("1")) {
            url = intent.getStringExtra("URL");
            videoView.setVideoPath(url);
            Toast.makeText(this, R.string.downloadStream, Toast.LENGTH_SHORT).show();
        } else if (streamType.equals("2")) {
            url = intent.getStringExtra("URL");
            header = intent.getStringExtra("header");
            referer = intent.getStringExtra("referer");
            pattern = intent.getStringExtra("pattern");
            staticUrl = intent.getStringExtra("staticUrl");
            fetchWithReferer(url, header, referer, pattern, staticUrl);
        } else if (streamType.equals("3")) {
            url = intent.getStringExtra("URL");
            header = intent.getStringExtra("header");
            referer = intent.getStringExtra("referer");
            pattern  = intent.getStringExtra("pattern");
            fetchWithHeaders(url, header, referer, pattern);
        } else {
            url = intent.getStringExtra("URL");
            pattern  = intent.getStringExtra("pattern");
            staticUrl  = intent.getStringExtra("staticUrl");
            fetchByPattern(url, pattern, staticUrl);
        }
        // The controller is attached but hidden, so no playback controls are shown.
        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        videoView.requestFocus();
        mc.setVisibility(View.GONE);
        Toast.makeText(this, R.string.downloadStream, Toast.LENGTH_SHORT).show();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Sets normal speed each time a stream is prepared, then hides the bar and logs a
                // play event.
                mediaPlayer.setPlaybackSpeed(1.0f);
                progressBar.setVisibility(View.GONE);
                tracker.send(new HitBuilders.EventBuilder().setCategory("Player: "+getIntent().getStringExtra("title")).setAction("Play").setLabel(getIntent().getStringExtra("title")).build());
            }
        });

        // There is no further fallback here. An error is logged to the tracker, shown as a toast,
        // and closes the activity.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Player: "+getIntent().getStringExtra("title")).setAction("Error").setLabel(getIntent().getStringExtra("title")).build());
                Toast.makeText(VitamioActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int arg2) {

        // Pauses when buffering starts, but only if playing, and resumes when buffering ends
        // whatever the earlier state. Every info event returns true.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                videoView.start();
                break;
            default:
                break;
        }
        return true;
    }
}
