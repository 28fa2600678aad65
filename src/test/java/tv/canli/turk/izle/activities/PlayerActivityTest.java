/*
 * Drives PlayerActivity under Robolectric. Each test builds a launch Intent with type, URL, title
 * and the extras that type uses, opens the activity through a controller and fires the surface
 * callbacks by hand. Pages that types 2 to 4 fetch come from StubServer, and tests set the body of
 * PAGE with page(). Every ShadowMediaPlayer the activity creates is collected in players, so
 * assertions read the data source the activity resolved and whether it plays. Tests also cover
 * reopening in VitamioActivity on failure, replay after the surface returns and the interstitial
 * play counter read through AdTrigger.
 */
package tv.canli.turk.izle.activities;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import tv.canli.turk.izle.AppTest;
import tv.canli.turk.izle.R;
import tv.canli.turk.izle.models.AdSettings;
import tv.canli.turk.izle.player.AdTrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActivityTest extends AppTest {
    private static final String PAGE = "http://stream.example/test/page.html";
    /**
     * The create listener set in playAnything fills this in creation order, so index 0 is the
     * first player and index 1 the one made after the surface is recreated. JUnit makes a fresh
     * instance per test, so the list starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * open sets this, and surface() and the close in the interstitial test read it, so open must
     * run first.
     */
    private ActivityController<PlayerActivity> controller;

    @Before
    public void playAnything() {
        // Every data source is reported as 1000 ms long with no preparation delay, so the shadow
        // accepts any resolved URL instead of throwing for an unknown source; addException in a
        // test still makes one source fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Extras are read as key and value pairs, so ("pattern", "x") adds one extra, and an odd count
     * throws ArrayIndexOutOfBoundsException at i + 1. The title is always Kanal, which the Vitamio
     * reopening test expects to be carried over.
     */
    private static Intent extras(String type, String url, String... keysAndValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("type", type).putExtra("URL", url).putExtra("title", "Kanal");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /** Opens the player; its surface is created before any fetch is answered, as on a phone. */
    private PlayerActivity open(Intent intent) {
        // Answers are held through setup and surfaceCreated and released only afterwards, so
        // fetches started in onCreate complete only once the surface exists.
        StubServer.hold();
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        surface(true);
        StubServer.release();
        return controller.get();
    }

    /** The surface is created, or destroyed as when the user leaves the app. */
    private void surface(boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) controller.get().findViewById(R.id.surface)).getFakeSurfaceHolder();
        // The callbacks are copied before the loop, so a callback that adds or removes holder
        // callbacks cannot disturb the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    private void assertPlays(String url, Intent intent) {
        players.clear();
        open(intent);
        // Types 2 to 4 fetch a page first, so the data source is set some time after open returns,
        // and polling waits for it.
        waitFor(() -> !players.isEmpty() && players.get(0).getDataSource() != null);
        // The shadow records a DataSource object, so the expected URL is converted the same way
        // before comparing.
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
    }

    private static void page(String body) {
        StubServer.answer(PAGE, 200, body);
    }

    @Test
    public void directStreamPlaysAndCountsTowardTheInterstitial() {
        PlayerActivity activity = open(extras("1", "http://stream.example/anadolu/live.m3u8"));
        // idle runs pending main-looper work so the player is prepared and started before the
        // checks.
        idle();
        assertEquals(DataSource.toDataSource("http://stream.example/anadolu/live.m3u8"), players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());
        // From a fresh app, one direct play leaves the counter at 2, which is why the interstitial
        // test starts its loop at 2.
        assertEquals(2, AdTrigger.getAdCounter(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.google_progress).getVisibility());
    }

    @Test
    public void typeTwoTriesCommonPatternsWithUserAgentAndJsonReferer() {
        assertPlays("http://stream.example/bogaz/live.m3u8", extras("2", "http://stream.example/bogaz/index.html", "header", "UA", "referer", "{\"Referer\":\"http://r.example/\"}", "pattern", "", "staticUrl", ""));
        assertTrue(StubServer.requests().contains("http://stream.example/bogaz/index.html UA http://r.example/"));
    }

    @Test
    public void typeTwoTakesUrlGroupOfPlaylistPattern() {
        // The URL line after #EXTINF is the one played.
        page("#EXTM3U\n#EXTINF:-1,Kanal\nhttp://s.example/a.m3u8\n");
        assertPlays("http://s.example/a.m3u8", extras("2", PAGE, "header", "", "referer", "", "pattern", "", "staticUrl", ""));
    }

    @Test
    public void typeTwoFallsBackToSecondToLastLine() {
        // No URL pattern matches, so of the lines yayın, the b.m3u8 URL and son, the
        // second-to-last one, b.m3u8, is played.
        page("yayın\nhttp://s.example/b.m3u8\nson\n");
        assertPlays("http://s.example/b.m3u8", extras("2", PAGE, "header", "", "referer", "", "pattern", "", "staticUrl", ""));
    }

    @Test
    public void typeTwoPatternMatchesQueryMarkLiterallyWithoutDvr() {
        // With dvr=true& dropped, the page reads c.m3u8?token=5. The pattern matches that only if
        // its ? is taken as a plain character, since as a regex 8? would just make the 8 optional.
        page("var u = \"http://s.example/c.m3u8?dvr=true&token=5\";");
        assertPlays("http://s.example/c.m3u8?token=5", extras("2", PAGE, "header", "", "referer", "", "pattern", "\"(http.*m3u8?token=.*?)\"", "staticUrl", ""));
    }

    @Test
    public void typeTwoPatternGetsStaticUrlPrefix() {
        page("stream=d.m3u8&x=1");
        assertPlays("http://s.example/d.m3u8", extras("2", PAGE, "header", "", "referer", "", "pattern", "stream=(.*?)&", "staticUrl", "http://s.example/"));
    }

    @Test
    public void typeTwoFailedFetchClosesWithToast() {
        PlayerActivity activity = open(extras("2", "http://stream.example/yok.html", "header", "", "referer", "", "pattern", "", "staticUrl", ""));
        // The fetch of yok.html fails asynchronously, so isFinishing is polled.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.streamError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typeThreeSendsHeadersAndFallsBackToSourceTag() {
        // First the page matches the file: pattern and the UA header is logged with the request.
        // Then a page with no file: match plays the src of its source tag.
        assertPlays("http://stream.example/cinar/live.m3u8", extras("3", "http://stream.example/cinar/player.html", "header", "UA", "referer", "http://r.example/", "pattern", "file: \"(.*?)\""));
        assertTrue(StubServer.requests().contains("http://stream.example/cinar/player.html UA http://r.example/"));
        page("<video><source src='http://s.example/e.m3u8'></video>");
        assertPlays("http://s.example/e.m3u8", extras("3", PAGE, "header", "UA", "referer", "", "pattern", "file: \"(.*?)\""));
    }

    @Test
    public void typeFourPrefixesStaticUrlAndFallsBackToSrcLine() {
        // Type 4 works the same way: a pattern group gets the staticUrl prefix, and where the
        // pattern misses, the src: value f.m3u8 gets it instead.
        assertPlays("http://stream.example/deniz/live.m3u8", extras("4", "http://stream.example/deniz/embed.html", "pattern", "stream=(.*?)&", "staticUrl", "http://stream.example/deniz/"));
        page("player({ src: \"f.m3u8\" })");
        assertPlays("http://s.example/f.m3u8", extras("4", PAGE, "pattern", "stream=(.*?)&", "staticUrl", "http://s.example/"));
    }

    @Test
    public void playbackErrorReopensInVitamioWithSameExtras() {
        assertPlays("http://stream.example/cinar/live.m3u8", extras("3", "http://stream.example/cinar/player.html", "header", "UA", "referer", "", "pattern", "file: \"(.*?)\""));
        // idle lets the player reach playing before the error is sent; what 1 is
        // MEDIA_ERROR_UNKNOWN.
        idle();
        players.get(0).invokeErrorListener(1, 0);
        // Every extra of the launch Intent, title included, must reach VitamioActivity unchanged.
        Intent vitamio = nextActivity();
        assertEquals(VitamioActivity.class.getName(), vitamio.getComponent().getClassName());
        assertEquals("3", vitamio.getStringExtra("type"));
        assertEquals("http://stream.example/cinar/player.html", vitamio.getStringExtra("URL"));
        assertEquals("UA", vitamio.getStringExtra("header"));
        assertEquals("file: \"(.*?)\"", vitamio.getStringExtra("pattern"));
        assertEquals("Kanal", vitamio.getStringExtra("title"));
    }

    @Test
    public void resolvedStreamPlaysAgainWhenTheUserComesBack() {
        Intent intent = extras("4", "http://stream.example/deniz/embed.html", "pattern", "stream=(.*?)&", "staticUrl", "http://stream.example/deniz/");
        assertPlays("http://stream.example/deniz/live.m3u8", intent);
        idle();
        // Destroying and recreating the surface, as when the user leaves and returns, makes the
        // activity create a second player, players index 1, which must get the same resolved URL
        // and play.
        surface(false);
        surface(true);
        idle();
        assertEquals(DataSource.toDataSource("http://stream.example/deniz/live.m3u8"), players.get(1).getDataSource());
        assertTrue(players.get(1).isReallyPlaying());
    }

    @Test
    public void pageTextThePlayerCannotTakeReopensInVitamio() {
        // The page body bakımda is not a URL. Registering an IOException for it makes
        // setDataSource fail on that text.
        ShadowMediaPlayer.addException(DataSource.toDataSource("bakımda"), new IOException("no such file"));
        page("bakımda");
        open(extras("2", PAGE, "header", "", "referer", "", "pattern", "", "staticUrl", ""));
        assertEquals(VitamioActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        // The first VitamioActivity intent has already been taken, so cycling the surface must not
        // start another one.
        surface(false);
        surface(true);
        assertNull(nextActivity());
    }

    @Test
    public void closingShowsInterstitialOnceEnoughPlaysAreCounted() {
        // adsViewCount 3 and userType 2 are saved before the first open so the activity reads
        // them.
        AdSettings.fromJson("{\"userType\": 2, \"adsViewCount\": 3}").save(RuntimeEnvironment.getApplication());
        for (int plays = 2; plays <= 3; plays++) {
            players.clear();
            PlayerActivity activity = open(extras("1", "http://stream.example/anadolu/live.m3u8"));
            int[] shown = new int[1];
            // show() is replaced by a counter and never calls the listener, and loadAd makes
            // isLoaded true in the ads classes used here.
            InterstitialAd ad = new InterstitialAd(activity) {
                @Override
                public void show() {
                    shown[0]++;
                }
            };
            ad.loadAd(new AdRequest.Builder().build());
            // The activity's own interstitialAd field is swapped after open, so the counting ad is
            // the one used on close.
            ReflectionHelpers.setField(activity, "interstitialAd", ad);
            idle();
            controller.pause().stop().destroy();
            // On the first pass the counter is 2, below 3, so nothing is shown and the counter
            // stays 2. On the second pass it reaches 3, the ad shows once and the counter goes
            // back to 0.
            assertEquals(plays == 3 ? 1 : 0, shown[0]);
            assertEquals(plays == 3 ? 0 : plays, AdTrigger.getAdCounter(activity));
        }
    }
}
