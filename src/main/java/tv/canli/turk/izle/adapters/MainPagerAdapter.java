/*
 * Drives a four-page pager whose pages are created on first access and then reused, so the helper
 * methods can forward data, loading, error, search and refresh calls to the pages the pager holds.
 * Loading, error and data calls reach only the first two pages, while search and refresh take the
 * page index from the caller. The order in which pages are created must match the titles in
 * getPageTitle.
 */
package tv.canli.turk.izle.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.fragments.AllChannelsFragment;
import tv.canli.turk.izle.fragments.BaseFragment;
import tv.canli.turk.izle.fragments.ChannelsFragment;
import tv.canli.turk.izle.fragments.FavoritesFragment;
import tv.canli.turk.izle.fragments.ZodiacFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Empty until the first getFragment call, then always holds the four pages in pager order.
     */
    private ArrayList<BaseFragment> fragments;

    public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = new ArrayList<>();
        this.context = context;
    }

    public BaseFragment getFragment(int position) {
        // The pages are created once and reused afterwards
        if (fragments.isEmpty()) {
            // The order here fixes each page's index and must match the titles in getPageTitle and
            // the count of four.
            fragments.add(AllChannelsFragment.newInstance(0));
            fragments.add(ChannelsFragment.newInstance(0));
            fragments.add(FavoritesFragment.newInstance(0));
            fragments.add(ZodiacFragment.newInstance());
        }

        // Positions outside 0 to 3 throw IndexOutOfBoundsException.
        return this.fragments.get(position);
    }

    public void showError() {
        getFragment(0).onError();
        getFragment(1).onError();
    }

    public void showSections(String data) {
        getFragment(0).onData(data);
        getFragment(1).onData(data);
    }

    /**
     * The index is a pager position, so it picks the page shown under the same title.
     */
    public void searchPage(int index, String query) {
        getFragment(index).onSearch(query);
    }

    public void showLoading() {
        getFragment(0).onLoading();
        getFragment(1).onLoading();
    }

    public void reloadPage(int index) {
        getFragment(index).onRefresh();
    }

    @Override
    public int getCount() {
        // Fixed at four because getFragment always builds exactly four pages.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    /**
     * A page that the fragment manager restored, as after the process was killed, takes the place
     * of its cached instance, so the helper methods reach the fragment the pager shows.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        getFragment(position); // fills the cache if this is the first call
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.channels);
            case 1:
                return context.getString(R.string.categories);
            case 2:
                return context.getString(R.string.favorites);
            case 3:
                return context.getString(R.string.burclar);
            default:
                // Positions past 3 have no title.
                return null;
        }
    }
}
