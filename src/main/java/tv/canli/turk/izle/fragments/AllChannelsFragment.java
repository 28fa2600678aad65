/*
 * Shows the full channel list as a three-column grid, leaving out the stored favorites. onData
 * parses the response, passes the favorites to the parser to be left out, sorts with
 * ChannelComparator, caches the result in channels and renders it through showChannels.
 * filterChannels and onRefresh later rebuild the adapter from that cache without parsing again.
 * onLoading, onError and onData record progress and error state in two flags, so onCreateView and
 * onActivityCreated can restore the error panel and progress bar when the view is recreated.
 */
package tv.canli.turk.izle.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.activities.MainActivity;
import tv.canli.turk.izle.adapters.ChannelAdapter;
import tv.canli.turk.izle.database.FavoriteChannelStore;
import tv.canli.turk.izle.listener.Listener;
import tv.canli.turk.izle.models.Channel;
import tv.canli.turk.izle.parser.ChannelParser;
import tv.canli.turk.izle.player.ChannelComparator;
import tv.canli.turk.izle.player.ChannelLauncher;

/**
 * Grid of every channel not already stored as a favorite, sorted by ChannelComparator. In the
 * Listener callbacks, onChannelClicked plays a channel and onFavoriteClicked toggles it in
 * favorites.
 */
public class AllChannelsFragment extends BaseFragment implements Listener {
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private ArrayList<Channel> channels;
    private ProgressBar progressBar;
    /**
     * True between onLoading and onData or onError; onActivityCreated applies it to a newly
     * created progress bar.
     */
    private boolean loading = false;
    /**
     * Set by onError and cleared by onLoading and onData; onCreateView uses it to show the error
     * panel again after the view is recreated.
     */
    private boolean errorShown = false;
    LinearLayout errorLayout;
    Button retryButton;

    public AllChannelsFragment() {
        super();
    }

    /**
     * Puts sectionNumber under "section_number" in the arguments bundle, which Android keeps when
     * it re-creates the fragment.
     */
    public static AllChannelsFragment newInstance(int sectionNumber) {
        AllChannelsFragment fragment = new AllChannelsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError() {
        super.onError();
        setProgressVisible(false);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        loading = false;
        errorShown = true;
    }
    @Override
    public void onData(String text) {
        super.onData(text);
        JSONArray[] data = ChannelParser.parseSections(text);
        FavoriteChannelStore fcs = new FavoriteChannelStore(getActivity());
        // Index 1 of the parsed sections is the full playlist; the stored favorites go to
        // parseChannelsExcluding as the list to leave out.
        JSONArray allPlaylist = data[1];
        ArrayList<Channel> filteredChannels = ChannelParser.parseChannelsExcluding(allPlaylist, fcs.getAll());
        Collections.sort(filteredChannels, new ChannelComparator());
        // Cached so that search and refresh can work from the sorted list without parsing again.
        channels = filteredChannels;
        showChannels(filteredChannels);
        loading = false;
        errorShown = false;
        setProgressVisible(false);
    }
    public void showChannels(final ArrayList<Channel> filteredChannels){
    try {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Re-reads the favorite store on each call and sets every channel's favorite flag from it,
        // so onRefresh shows current flags on the same channel objects.
        ArrayList<Channel> fcs = (new FavoriteChannelStore(getActivity())).getAll();
        for (int i = 0; i < filteredChannels.size(); i++) {
          Channel c = filteredChannels.get(i);
          c.setFavorite(fcs.contains(c));
        }
        adapter = new ChannelAdapter(filteredChannels, this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    @Override
    public void onChannelClicked(Channel channel) {
        // play channel
        ChannelLauncher cl = new ChannelLauncher(getActivity());
        cl.playChannel(channel);
    }

    @Override
    public void onLoading() {
        super.onLoading();
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        loading = true;
        errorShown = false;
        setProgressVisible(true);
    }

    public void filterChannels(String query) {
        try {

            // Case-insensitive substring match on the cached list, so "tv" keeps "My TV" and an
            // empty query keeps every channel. If channels is still null, the loop throws and the
            // catch leaves the grid as it was. The layout manager set by showChannels is reused.
            ArrayList<Channel> filtered = new ArrayList<>();
            for(Channel ch: channels) {
                String name = ch.getName();
                if(name.toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(ch);
                }
            }
            adapter = new ChannelAdapter(filtered, this);
            recyclerView.setAdapter(adapter);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFavoriteClicked(Channel channel) {
        // add to favorites, or remove it when it is one
        FavoriteChannelStore fcs = new FavoriteChannelStore(getActivity());
        // Only the store changes here; the grid's favorite flags are recomputed the next time
        // showChannels runs, for example from onRefresh.
        fcs.toggle(channel);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Redraws from the cached list so the favorite flags match the store; the list itself is
        // not filtered again.
        showChannels(channels);
    }

    @Override
    public void onSearch(String query) {
        super.onSearch(query);
        filterChannels(query);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setProgressVisible(loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_channels, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_all_channels);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_all_channels);
        errorLayout = (LinearLayout)rootView.findViewById(R.id.all_ch_error);
        retryButton = (Button)rootView.findViewById(R.id.all_ch_btnRetry);
        // The cast requires the hosting activity to be MainActivity; with any other host, a tap
        // throws ClassCastException.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.loadChannels();
            }
        });
        if (errorShown) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

}
