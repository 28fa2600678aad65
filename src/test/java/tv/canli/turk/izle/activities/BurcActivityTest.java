/*
 * Covers BurcActivity: what shows on open, the Tv program tab's served and failed loads, and the
 * zodiac dialogs. The dialog test swaps in a counting interstitial and makes one sign's page fail.
 * It then taps three signs in turn and checks each dialog's text and the number of shows after
 * each close.
 */
package tv.canli.turk.izle.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import tv.canli.turk.izle.AppTest;
import tv.canli.turk.izle.R;
import tv.canli.turk.izle.fragments.ZodiacFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class BurcActivityTest extends AppTest {

    /**
     * Builds each row with a null convertView, so a fresh view is read each time, and takes its
     * first title text.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(texts(list.getAdapter().getView(i, null, list), R.id.textview_burc_title).get(0));
        }
        return names;
    }

    @Test
    public void showsToolbarBannerTabsAndMenu() {
        BurcActivity activity = open(BurcActivity.class, null);
        Toolbar toolbar = activity.findViewById(R.id.fake_toolbar);
        assertEquals("Burclar ve TV", toolbar.getTitle());
        assertNotNull(activity.findViewById(R.id.adView));
        TabLayout tabs = activity.findViewById(R.id.fake_tabs);
        assertEquals("Burclar", tabs.getTabAt(0).getText());
        assertEquals("Tv program", tabs.getTabAt(1).getText());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        // Opening the screen must also leave this toast.
        assertEquals("Verilenler yenilendi.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvProgramTabListsServedChannelNames() {
        BurcActivity activity = open(BurcActivity.class, null);
        ((ViewPager) activity.findViewById(R.id.fake_container)).setCurrentItem(1);
        ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.fake_container)).getChildAt(1).findViewById(R.id.listview_burclar);
        // The list fills only after the asynchronous fetch returns.
        waitFor(() -> list.getCount() > 0);
        // All six served names in sorted order. Çınar Haber is last, after every name that begins
        // with an ASCII letter.
        assertEquals(Arrays.asList("Anadolu TV", "Boğaz TV", "Deniz 24", "Ege Müzik", "Fırat TV", "Çınar Haber"), rows(list));
    }

    @Test
    public void tvProgramLoadFailureShowsToast() {
        StubServer.answer(API, 500, "");
        BurcActivity activity = open(BurcActivity.class, null);
        // The toast comes from the failure callback, so the test waits for it instead of checking
        // at once.
        waitFor(() -> activity.getString(R.string.streamError).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappedSignShowsDaysFirstParagraphOrFallbackAndEveryThirdCloseShowsAd() {
        BurcActivity activity = open(BurcActivity.class, null);
        ZodiacFragment zodiac = (ZodiacFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = activity.findViewById(R.id.listview_burclar);
        // One row per sign.
        assertEquals(12, list.getCount());
        int[] shown = new int[1];
        // The subclass counts show() calls and still runs the real one.
        InterstitialAd ad = new InterstitialAd(activity) {
            @Override
            public void show() {
                shown[0]++;
                super.show();
            }
        };
        // The ad needs an ad unit id before it can be loaded.
        ad.setAdUnitId("test");
        // Replaces the fragment's own interstitial so its shows are counted.
        ReflectionHelpers.setField(zodiac, "interstitialAd", ad);
        // The second sign's page answers 404, so its dialog must show the fallback.
        StubServer.answer("http://www.gunlukburc.net/gunluk-burc-yorumlari/boga.html", 404, "");
        // Signs 0 and 2 expect a served first paragraph, and sign 1 expects its name from
        // R.array.burclar.
        String[] expected = {"Koç burcu için bugünün yorumu: günün ikinci yarısı daha verimli geçecek.",
                activity.getResources().getStringArray(R.array.burclar)[1], "İkizler burcu için bugünün yorumu: günün ikinci yarısı daha verimli geçecek."};
        for (int sign = 0; sign < 3; sign++) {
            // Remembering the previous dialog lets the wait detect that a new one has appeared.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(list).performItemClick(sign);
            // The ProgressDialog shown while loading is skipped; the wait continues until the
            // result dialog is showing.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(expected[sign], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Expected counts after each close are 0, 0, 1: only the third close shows the ad.
            assertEquals(sign == 2 ? 1 : 0, shown[0]);
        }
    }
}
