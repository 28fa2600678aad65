/*
 * Shows channels grouped under the entries of the country playlist, in a vertical list. onData
 * parses the response into two sections, keeps them in channelData and builds the groups at once
 * through loadData. onSearch later rebuilds from channelData on a background AsyncTask: it filters
 * by name for a non-empty query and restores the full grouping for an empty one. Each build parses
 * fresh groups, fills them with channels other than the stored favorites, drops the empty groups
 * and swaps in a new CountryAdapter.
 */
package tv.canli.turk.izle.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.activities.MainActivity;
import tv.canli.turk.izle.adapters.CountryAdapter;
import tv.canli.turk.izle.database.FavoriteChannelStore;
import tv.canli.turk.izle.models.Channel;
import tv.canli.turk.izle.models.ChannelGroup;
import tv.canli.turk.izle.parser.ChannelParser;

public class ChannelsFragment extends BaseFragment {
    private String tag = "CHANNELS_FRAG";
    private RecyclerView recyclerView;
    private CountryAdapter adapter;
    private ProgressBar progressBar;
    private boolean loading = false;
    private boolean errorShown = false;
    LinearLayout errorLayout;
    Button retryButton;
    /**
     * Sections from ChannelParser.parseSections: index 0 feeds the groups and index 1 the
     * channels; null until the first onData.
     */
    public JSONArray[] channelData;

    /**
     * Adds each channel to every group whose id equals its group id, but only when its category is
     * empty. It then returns, in their original order, the groups that received at least one
     * channel. It mutates the channel lists of the passed groups, and each caller passes groups it
     * has just parsed. Example: groups 1 and 2, channel x in group 1 with an empty category, and y
     * in group 1 with a category. Group 1 gets x and group 2 is dropped. Neither y nor any channel
     * whose group id matches no group appears.
     */
    private ArrayList<ChannelGroup> groupChannels(ArrayList<ChannelGroup> groups, ArrayList<Channel> channels) {

        ArrayList<ChannelGroup> resultGroupList = new ArrayList<>();

        for(int i =0;i<channels.size();i++){
            Channel channel = channels.get(i);
            for(int j = 0;j<groups.size();j++){
                ChannelGroup channelGroup = groups.get(j);
                if(channel.getGroupId() == channelGroup.getId() && channel.getCategory().isEmpty()){
                    channelGroup.getChannels().add(channel);
                }
            }
        }

        for(int i = 0;i<groups.size();i++){
            if(groups.get(i).getChannels().size()>0){
                resultGroupList.add(groups.get(i));
            }
        }

        return resultGroupList;
    }

    /**
     * Same grouping as groupChannels, with an extra case-insensitive name match; the query "haber"
     * keeps a channel named "Haber A" but not "Spor". An empty query would match every name.
     */
    private ArrayList<ChannelGroup> groupChannelsByQuery(ArrayList<ChannelGroup> groups, ArrayList<Channel> channels, String query) {

        ArrayList<ChannelGroup> resultGroupList = new ArrayList<>();

        for(int i =0;i<channels.size();i++){
            Channel channel = channels.get(i);
            for(int j = 0;j<groups.size();j++){
                ChannelGroup channelGroup = groups.get(j);
                if(channel.getGroupId() == channelGroup.getId() && channel.getCategory().isEmpty() && channel.getName().toLowerCase().contains(query.toLowerCase())){
                    if(channel.getCategory().isEmpty()){
                        channelGroup.getChannels().add(channel);
                    }

                }
            }
        }

        for(int i = 0;i<groups.size();i++){
            if(groups.get(i).getChannels().size()>0){
                resultGroupList.add(groups.get(i));
            }
        }

        return resultGroupList;
    }

    public ChannelsFragment() {
    }

    public static ChannelsFragment newInstance(int sectionNumber) {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only swaps the adapter; the LinearLayoutManager is set once in onCreateView.
     */
    private void showGroups(ArrayList<ChannelGroup> groups) {
        adapter = new CountryAdapter(groups, getActivity());
        recyclerView.setAdapter(adapter);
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

    /**
     * Runs on the calling thread. An empty result means no group received a channel, and the error
     * panel is then shown even though loading succeeded.
     */
    private void loadData(JSONArray[] data) {
        FavoriteChannelStore fcs = new FavoriteChannelStore(getActivity());
        JSONArray countryPlaylist = data[0];
        JSONArray allPlaylist = data[1];
        ArrayList<ChannelGroup> groups = ChannelParser.parseChannels(countryPlaylist);
        ArrayList<Channel> filteredChannels = ChannelParser.parseChannelsExcluding(allPlaylist, fcs.getAll());
        groups = groupChannels(groups, filteredChannels);
        showGroups(groups);
        if(groups.isEmpty()){
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError() {
        super.onError();
        setProgressVisible(false);
        loading = false;
        errorShown = true;
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onData(String text) {
        super.onData(text);
        // Kept so that onSearch can regroup without the response text.
        channelData = ChannelParser.parseSections(text);
        loadData(channelData);
        setProgressVisible(false);
        loading = false;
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
     @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onSearch(String query) {
    super.onSearch(query);
    try {
        // A non-empty query filters in the background, and clearing the search rebuilds the
        // unfiltered grouping from channelData. Each call creates a new task because an AsyncTask
        // instance runs only once; any exception here, including one from a null query, is
        // swallowed.
        if (!query.equals("")) {
          SearchLoadTask searchLoadTask = new SearchLoadTask();
          searchLoadTask.execute(query);
        } else {
          GroupsLoadTask task = new GroupsLoadTask();
          task.execute(channelData);
        }

      } catch (Exception e){
      }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setProgressVisible(loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channels, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_channels);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_countries_list);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.lnError);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Restores the error panel when onError ran before this view was created.
        if (errorShown){
            errorLayout.setVisibility(View.VISIBLE);
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.loadChannels();
            }
        });
        return rootView;
    }

    /**
     * buildGroups runs in doInBackground on a worker thread, and onPostExecute shows the result on
     * the main thread; a failure returns null, which is still passed to showGroups.
     */
    public class GroupsLoadTask extends AsyncTask<JSONArray[], Void, ArrayList<ChannelGroup>> {

        protected ArrayList<ChannelGroup> buildGroups(JSONArray[]... contents) {
            try {
                FavoriteChannelStore fcs = new FavoriteChannelStore(getActivity());
                // execute receives a single JSONArray[] as its one vararg, so contents[0] is
                // channelData and its two entries are the sections.
                JSONArray countryPlaylist = contents[0][0];
                JSONArray allPlaylist = contents[0][1];
                ArrayList<ChannelGroup> groups = ChannelParser.parseChannels(countryPlaylist);
                ArrayList<Channel> filteredChannels = ChannelParser.parseChannelsExcluding(allPlaylist, fcs.getAll());
                groups = groupChannels(groups, filteredChannels);

                return groups;
            } catch (Exception e) {
                return null;
            }
        }

        protected void showGroups(ArrayList<ChannelGroup> groups) {
            super.onPostExecute(groups);
            try {
                // The qualified call is needed because this class's own showGroups hides the
                // fragment method of the same name; an exception from it is ignored.
                ChannelsFragment.this.showGroups(groups);
            } catch (Exception e) {
            }
        }

        @Override
        protected ArrayList<ChannelGroup> doInBackground(JSONArray[]... contents) {
            return buildGroups(contents);
        }

        @Override
        protected void onPostExecute(final ArrayList<ChannelGroup> groups) {
            showGroups(groups);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    public class SearchLoadTask extends AsyncTask<String, Void, ArrayList<ChannelGroup>> {

        /**
         * Reads channelData from the fragment when the task runs rather than from the task
         * arguments, and uses only the first query string.
         */
        protected ArrayList<ChannelGroup> searchGroups(String... query) {
            try {
                FavoriteChannelStore fcs = new FavoriteChannelStore(getActivity());
                JSONArray countryPlaylist = channelData[0];
                JSONArray allPlaylist = channelData[1];
                ArrayList<ChannelGroup> groups = ChannelParser.parseChannels(countryPlaylist);
                ArrayList<Channel> filteredChannels = ChannelParser.parseChannelsExcluding(allPlaylist, fcs.getAll());
                groups = groupChannelsByQuery(groups, filteredChannels, query[0]);

                return groups;
            } catch (Exception e) {
                return null;
            }
        }

        protected void showGroups(ArrayList<ChannelGroup> groups) {
            super.onPostExecute(groups);
            try {
                ChannelsFragment.this.showGroups(groups);
            } catch (Exception e) {
            }
        }

        @Override
        protected ArrayList<ChannelGroup> doInBackground(String... query) {
            return searchGroups(query);
        }

        @Override
        protected void onPostExecute(final ArrayList<ChannelGroup> groups) {
            showGroups(groups);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
