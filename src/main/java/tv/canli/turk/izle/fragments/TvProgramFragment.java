/*
 * onCreateView inflates the page, keeps its ListView and then starts the asynchronous load. The
 * load fetches the playlist, splits it into sections and builds channels from section 1 with
 * nothing excluded. It sorts them with ChannelComparator and fills the list through
 * ChannelListAdapter. Both callbacks check getActivity() first, because the response can arrive
 * after the fragment is detached. On failure a streamError toast is shown.
 */
package tv.canli.turk.izle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.adapters.ChannelListAdapter;
import tv.canli.turk.izle.models.Channel;
import tv.canli.turk.izle.parser.ChannelParser;
import tv.canli.turk.izle.player.ChannelComparator;

/**
 * The "Tv program" page: the names of the playlist's channels, as the Channels tab takes them.
 */
public class TvProgramFragment extends BaseFragment {
    /**
     * Assigned in onCreateView before loadChannels runs, because the success callback sets its
     * adapter.
     */
    private ListView listView;

    public static TvProgramFragment newInstance() {
        return new TvProgramFragment();
    }

    private void loadChannels() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://service.example/canlitv/api.php", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A detached fragment has no context for the adapter, so the response is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Index 1 is the channel section, the same one the Channels tab reads.
                JSONArray[] data = ChannelParser.parseSections(new String(responseBody));
                // The exclusion list is empty, so every channel of the section is kept.
                ArrayList<Channel> channels = ChannelParser.parseChannelsExcluding(data[1], new ArrayList<Channel>());
                Collections.sort(channels, new ChannelComparator());
                listView.setAdapter(new ChannelListAdapter(getActivity(), R.layout.burc_item, channels));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.streamError, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_burc, container, false);
        listView = (ListView) v.findViewById(R.id.listview_burclar);
        // Called after listView is set, because the callback writes to it.
        loadChannels();
        return v;
    }
}
