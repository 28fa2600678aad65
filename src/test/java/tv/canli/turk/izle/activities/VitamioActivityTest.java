/*
 * Opens VitamioActivity with the same extras PlayerActivity gets and inspects its video view
 * through ShadowVideoView, since the Vitamio VideoView here is the platform one. Listeners are
 * called by hand: prepared starts playback and hides the loader, buffering events pause and
 * resume, and an error finishes with a toast. Type 1 sets a path directly, while type 4 resolves
 * the stream from a fetched page first and sets a URI.
 */
package tv.canli.turk.izle.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import tv.canli.turk.izle.AppTest;
import tv.canli.turk.izle.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VitamioActivityTest extends AppTest {

    /**
     * Extras pair up as key and value, and an odd count throws at i + 1.
     */
    private static VitamioActivity open(String type, String url, String... keysAndValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VitamioActivity.class).putExtra("type", type).putExtra("URL", url).putExtra("title", "Kanal");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return open(VitamioActivity.class, intent);
    }

    private static ShadowVideoView video(VitamioActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.vitamio_videoView));
    }

    @Test
    public void directStreamPlaysAndHidesLoaderWhenPrepared() {
        VitamioActivity activity = open("1", "http://stream.example/anadolu/live.m3u8");
        assertEquals("http://stream.example/anadolu/live.m3u8", video(activity).getVideoPath());
        // The VideoView wrapper calls start() after the activity's prepared listener, which is why
        // the state is START.
        video(activity).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_buffering).getVisibility());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
    }

    @Test
    public void pausesWhileBuffering() {
        VideoView videoView = open("1", "http://stream.example/anadolu/live.m3u8").findViewById(R.id.vitamio_videoView);
        // The platform view keeps the wrapped info listener in mOnInfoListener, and reading it
        // lets the test send buffering events directly.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(videoView, "mOnInfoListener");
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        // BUFFERING_START pauses and BUFFERING_END starts again, each checked through the shadow's
        // last state.
        info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView).getCurrentVideoState());
        info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }

    @Test
    public void resolvesStreamFromFetchedPage() {
        VitamioActivity activity = open("4", "http://stream.example/deniz/embed.html", "pattern", "stream=(.*?)&", "staticUrl", "http://stream.example/deniz/");
        // The resolved URL is set as a URI only after the fetch, so the test polls instead of
        // reading it right after open.
        waitFor(() -> video(activity).getVideoURIString() != null);
        assertEquals("http://stream.example/deniz/live.m3u8", video(activity).getVideoURIString());
        video(activity).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
    }

    @Test
    public void playbackErrorClosesWithToast() {
        VitamioActivity activity = open("1", "http://stream.example/anadolu/live.m3u8");
        // Unlike PlayerActivity, which reopens here, an error finishes the activity at once and
        // shows streamError, so no polling is needed.
        video(activity).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.streamError), ShadowToast.getTextOfLatestToast());
    }
}
