/*
 * Shows one row per channel group, each with the group's name and a nested horizontal list of its
 * channels. Taps on those channels reach the hosting activity, which the adapter takes as its
 * listener, through a fresh ChannelAdapter built for the row at every bind.
 */
package tv.canli.turk.izle.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.activities.MainActivity;
import tv.canli.turk.izle.listener.Listener;
import tv.canli.turk.izle.models.Channel;
import tv.canli.turk.izle.models.ChannelGroup;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    /**
     * May be null, which gives an empty list.
     */
    private ArrayList<ChannelGroup> countries;
    private Listener listener;
    private Context context;

    /**
     * The context must be a MainActivity, since it is cast to one to serve as the listener; any
     * other context throws a ClassCastException here.
     */
    public CountryAdapter(ArrayList<ChannelGroup> countries, Context context) {
        this.countries = countries;
        this.context = context;
        this.listener = (MainActivity) context;
    }

    @Override
    public CountryAdapter.CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_country, parent, false);
        return new CountryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CountryAdapter.CountryViewHolder holder, int position) {
        ChannelGroup country = countries.get(position);
        ArrayList<Channel> channels = country.getChannels();

        // A new layout manager and adapter are made on every bind, so a recycled row drops the
        // channels of the group it showed before and takes those of the current one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL,
                false);
        ChannelAdapter channelAdapter = new ChannelAdapter(channels, listener);

        holder.channelList.setLayoutManager(layoutManager);
        holder.channelList.setAdapter(channelAdapter);

        holder.title.setText(country.getName());

    }

    @Override
    public int getItemCount() {
        return countries != null ? countries.size() : 0;
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        RecyclerView channelList;
        TextView title;

        CountryViewHolder(View itemView) {
            super(itemView);
            channelList = (RecyclerView) itemView.findViewById(R.id.recycler_channels_list);
            title = (TextView) itemView.findViewById(R.id.textview_country_title);
        }
    }
}
