/*
 * Starts playback of a Channel by choosing, from its player type, how the stream is opened.
 * playChannel dispatches to one of three paths. Helpers start PlayerActivity with a numeric "type"
 * extra plus the fields that mode needs. resolvePattern downloads a page, extracts a link by regex
 * and opens it in a browser. fetchJsonChannel downloads a channel description and feeds it back
 * into playChannel. The stored Context is used for every intent and toast.
 */
package tv.canli.turk.izle.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.canli.turk.izle.activities.PlayerActivity;
import tv.canli.turk.izle.models.Channel;

public class ChannelLauncher {
    private Context context;

    public ChannelLauncher(Context context) {
        this.context = context;
    }

    private static String stripEscapes(String url) {
        return url.replace("\\", "");
    }

    /**
     * Always sends type "1" and strips backslashes from the URL here, even if the caller already
     * did.
     */
    private void playDirect(String title, String url) {
        Intent mpi = new Intent(this.context, PlayerActivity.class);
        mpi.putExtra("type", String.valueOf(1));
        mpi.putExtra("URL", stripEscapes(url));
        mpi.putExtra("title", title);
        this.context.startActivity(mpi);
    }

    /**
     * Like playDirect but with a caller-chosen type. Only this helper and playDirect strip
     * backslashes; the others pass the URL unchanged.
     */
    private void launchTyped(String title, String type, String url) {
        Intent mpi = new Intent(this.context, PlayerActivity.class);
        mpi.putExtra("URL", stripEscapes(url));
        mpi.putExtra("type", type);
        mpi.putExtra("title", title);
        this.context.startActivity(mpi);
    }

    /**
     * Used for type "4": PlayerActivity gets the regex in "pattern" and the prefix in "staticUrl".
     */
    private void launchPattern(String title, String type, String url, String pattern, String prefix) {
        Intent mpi = new Intent(this.context, PlayerActivity.class);
        mpi.putExtra("URL", url);
        mpi.putExtra("type", type);
        mpi.putExtra("pattern", pattern);
        mpi.putExtra("staticUrl", prefix);
        mpi.putExtra("title", title);
        this.context.startActivity(mpi);
    }

    /**
     * Used for type "3". Carries the header and referer strings along with the pattern, but no
     * static prefix.
     */
    private void launchHeaders(String title, String type, String url, String headers, String referer, String pattern) {
        Intent mpi = new Intent(this.context, PlayerActivity.class);
        mpi.putExtra("URL", url);
        mpi.putExtra("type", type);
        mpi.putExtra("header", headers);
        mpi.putExtra("referer", referer);
        mpi.putExtra("title", title);
        mpi.putExtra("pattern", pattern);
        this.context.startActivity(mpi);
    }

    /**
     * Used for type "2", and sends every field that the other helpers send separately.
     */
    private void launchFull(String title, String type, String url, String header, String referer, String pattern, String staticUrl) {
        Intent mpi = new Intent(this.context, PlayerActivity.class);
        mpi.putExtra("URL", url);
        mpi.putExtra("type", type);
        mpi.putExtra("header", header);
        mpi.putExtra("referer", referer);
        mpi.putExtra("title", title);
        mpi.putExtra("pattern", pattern);
        mpi.putExtra("staticUrl", staticUrl);
        this.context.startActivity(mpi);
    }

    /**
     * Runs asynchronously. A network failure produces no feedback, while a body that lacks any
     * listed key shows an error toast instead of playing.
     */
    private void fetchJsonChannel(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String d = new String(response);
                try {
                    JSONObject obj = new JSONObject(d);
                    int channelNo = obj.getInt("KanalNo");
                    int chno = obj.getInt("KategoriNo");
                    String name = obj.getString("KanalAdi");
                    String url2 = obj.getString("ServerUrl");
                    String logo = obj.getString("KanalLogo");
                    String playerType = obj.getString("PlayerType");
                    String openType = obj.getString("OpenType");
                    String pattern = obj.getString("PatternText");
                    String header = obj.getString("Headers");
                    String userAgent = obj.getString("UserAgent");
                    String sonGuncellemeTarihi = obj.getString("SonGuncellemeTarihi");
                    String staticUrl = obj.getString("StaticText");
                    Channel channel = new Channel(channelNo, chno, name, url2, logo, pattern, playerType, openType, userAgent, header, sonGuncellemeTarihi, staticUrl);
                    // Re-enters the dispatcher with the fetched channel, so a response whose own
                    // player type is "jsonitem" triggers another fetch.
                    ChannelLauncher.this.playChannel(channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChannelLauncher.this.context, "Hata olustu. Lutfen sonra deneyin", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * On a match, opens prefix plus the first capture group as a browsable VIEW intent. When the
     * regex finds nothing or the request fails, the user sees only the waiting toast.
     */
    private void resolvePattern(String url, final String pattern, final String prefix) {
        AsyncHttpClient client = new AsyncHttpClient();
        Toast.makeText(this.context, "Lutfen Bekleyin", Toast.LENGTH_SHORT).show();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String d = new String(response);
                // Escape slashes and make the "?" after the capture group literal
                String pattern2 = pattern.replace("/", "\\/").replace("(.*?)?", "(.*?)\\?");
                // Example: the pattern "/live/(.*?)?id" becomes "\/live\/(.*?)\?id", so group 1
                // captures the text between "/live/" and "?id". The pattern must contain a capture
                // group, or m.group(1) throws.
                Matcher m = Pattern.compile(pattern2).matcher(d);
                if (m.find()) {
                    Log.e("ChannelUtils", "pattern: " + pattern2 + " " + prefix + " " + m.group(1));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + m.group(1)));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    ChannelLauncher.this.context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Player types not matched below fall through, and nothing happens.
     */
    public void playChannel(Channel channel) {
        String url = channel.getUrl();
        String pattern = channel.getPattern();
        String openType = channel.getOpenType();
        String playerType = channel.getPlayerType();
        String header = channel.getHeader();
        String referer = channel.getReferer();
        String staticUrl = channel.getStaticUrl();
        // Checked first, so "graphm3u8" wins even when the URL ends in ".m3u8".
        if ("graphm3u8".equals(playerType)) {
            launchFull(channel.getName(), "2", url, header, referer, pattern, staticUrl);
        } else if ("direct".equals(playerType) || (url.endsWith(".m3u8") && pattern.isEmpty())) {
            if (!stripEscapes(channel.getUrl()).contains("mms://") && !openType.equals("openbrowser")) {
                launchTyped(channel.getName(), "1", channel.getUrl());
            } else {
                playDirect(channel.getName(), stripEscapes(channel.getUrl()));
            }
            Log.e("ChannelUtils", "Type:direct\n" + channel.getUrl());
        } else if ("pattern".equals(playerType)) {
            launchHeaders(channel.getName(), "3", url, header, referer, pattern);
        } else if ("staticpattern".equals(playerType)) {
            // Only for static patterns does "openbrowser" leave the app: the link is resolved and
            // handed to a browser rather than to PlayerActivity.
            if ("openbrowser".equals(openType)) {
                resolvePattern(url, pattern, staticUrl);
            } else {
                launchPattern(channel.getName(), "4", url, pattern, staticUrl);
            }
        } else if ("jsonitem".equals(playerType)) {
            // The toast is shown before the request because the channel arrives asynchronously.
            Toast.makeText(this.context, "Lutfen bekleyin", Toast.LENGTH_SHORT).show();
            fetchJsonChannel(url);
        }
    }
}
