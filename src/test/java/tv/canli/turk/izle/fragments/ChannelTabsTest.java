/*
 * Exercises MainActivity's three tabs, channels at 0, categories at 1 and favorites at 2, against
 * the playlist StubServer serves. Helpers find cards by title through AppTest, switch tabs, press
 * a card's favorite icon and read its activated state. Tests cover the sorted channel list, logo
 * clearing on rebind, grouped categories with search, the error panel for empty groups, and
 * favorites shared across tabs and kept between activity launches.
 */
package tv.canli.turk.izle.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubserver.StubServer;
import tv.canli.turk.izle.AppTest;
import tv.canli.turk.izle.R;
import tv.canli.turk.izle.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChannelTabsTest extends AppTest {

    /**
     * These are the titles of every channel card in the list, in order; in categories they run
     * across all groups.
     */
    private static List<String> names(MainActivity activity, int listId) {
        return texts(activity.findViewById(listId), R.id.textview_channel_title);
    }

    private static void tab(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(position, false);
        idle();
    }

    private static void star(MainActivity activity, int listId, String name) {
        // Clicking the favorite icon toggles the star, so calling star twice on one channel
        // removes it.
        card(activity.findViewById(listId), name).findViewById(R.id.imageview_channel_favorite).performClick();
        idle();
    }

    private static boolean starred(MainActivity activity, int listId, String name) {
        // The icon's activated state is how a starred channel is shown.
        return card(activity.findViewById(listId), name).findViewById(R.id.imageview_channel_favorite).isActivated();
    }

    @Test
    public void channelsTabShowsPlaylistByNameWithoutSkippedEntriesOrWebplayer() {
        MainActivity activity = startMain();
        // The order is by character code: Ç is U+00C7, above every ASCII letter, so Çınar Haber
        // sorts after Fırat TV.
        assertEquals(Arrays.asList("Anadolu TV", "Boğaz TV", "Deniz 24", "Ege Müzik", "Fırat TV", "Çınar Haber"), names(activity, R.id.recycler_all_channels));
    }

    @Test
    public void cardReboundToChannelWithoutLogoDropsThePreviousLogo() {
        MainActivity activity = startMain();
        RecyclerView list = activity.findViewById(R.id.recycler_all_channels);
        // Position 0 is Anadolu TV, whose logo loads asynchronously into a BitmapDrawable.
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        ImageView logo = card.itemView.findViewById(R.id.imageview_channel_logo);
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(card, 4);
        assertEquals(Arrays.asList("Fırat TV"), texts(card.itemView, R.id.textview_channel_title));
        assertFalse(logo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void categoriesTabGroupsChannelsDropsEmptyGroupsAndSearches() {
        MainActivity activity = startMain();
        tab(activity, 1);
        // Empty groups are dropped, so only two appear. Within Ulusal the channels keep the same
        // character-code order.
        assertEquals(Arrays.asList("Ulusal", "Haber ve Müzik"), texts(activity.findViewById(R.id.recycler_countries_list), R.id.textview_country_title));
        assertEquals(Arrays.asList("Anadolu TV", "Boğaz TV", "Fırat TV", "Çınar Haber", "Deniz 24", "Ege Müzik"), names(activity, R.id.recycler_countries_list));
        ((EditText) activity.findViewById(R.id.edit_text_search)).setText("tv");
        waitFor(() -> names(activity, R.id.recycler_countries_list).size() == 3);
        assertEquals(Arrays.asList("Ulusal"), texts(activity.findViewById(R.id.recycler_countries_list), R.id.textview_country_title));
        ((EditText) activity.findViewById(R.id.edit_text_search)).setText("");
        // Clearing the search brings all six back.
        waitFor(() -> names(activity, R.id.recycler_countries_list).size() == 6);
    }

    @Test
    public void categoriesTabWithoutGroupsShowsErrorPanel() {
        // Groups X and Y are both empty, which leaves no category to show.
        StubServer.answer(API, 200, "{\"X\": [], \"Y\": []}");
        MainActivity activity = open(MainActivity.class, null);
        waitFor(() -> activity.findViewById(R.id.lnError).getVisibility() == View.VISIBLE);
        // Only the categories panel shows the error; the channels tab error stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.all_ch_error).getVisibility());
    }

    @Test
    public void starsFromChannelsAndCategoriesListInFavoritesNewestIdFirstWhereStarRemoves() {
        MainActivity activity = startMain();
        star(activity, R.id.recycler_all_channels, "Anadolu TV");
        tab(activity, 1);
        star(activity, R.id.recycler_countries_list, "Deniz 24");
        tab(activity, 2);
        // Stars given in either tab land in favorites, and Deniz 24, starred later, is listed
        // first.
        assertEquals(Arrays.asList("Deniz 24", "Anadolu TV"), names(activity, R.id.recycler_favorites));
        assertTrue(starred(activity, R.id.recycler_favorites, "Anadolu TV"));
        ((EditText) activity.findViewById(R.id.edit_text_search)).setText("ana");
        idle();
        assertEquals(Arrays.asList("Anadolu TV"), names(activity, R.id.recycler_favorites));
        ((EditText) activity.findViewById(R.id.edit_text_search)).setText("");
        idle();
        // Pressing the star in favorites unstars the channel and drops its card.
        star(activity, R.id.recycler_favorites, "Anadolu TV");
        assertEquals(Arrays.asList("Deniz 24"), names(activity, R.id.recycler_favorites));
    }

    @Test
    public void storedFavoritesShowStarredInBothListsAndStarAgainRemoves() {
        MainActivity first = startMain();
        star(first, R.id.recycler_all_channels, "Boğaz TV");
        // The second launch must read the favorite stored by the first one.
        MainActivity activity = startMain();
        assertTrue(starred(activity, R.id.recycler_all_channels, "Boğaz TV"));
        assertFalse(starred(activity, R.id.recycler_all_channels, "Anadolu TV"));
        tab(activity, 1);
        assertTrue(starred(activity, R.id.recycler_countries_list, "Boğaz TV"));
        star(activity, R.id.recycler_countries_list, "Boğaz TV");
        assertFalse(starred(activity, R.id.recycler_countries_list, "Boğaz TV"));
        tab(activity, 2);
        // Unstarring in categories empties favorites.
        assertEquals(Arrays.asList(), names(activity, R.id.recycler_favorites));
    }
}
