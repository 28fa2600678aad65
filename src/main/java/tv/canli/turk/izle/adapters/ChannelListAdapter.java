/*
 * Shows a list of channels by name in the same row layout BurcAdapter uses, with the image always
 * hidden. The list is both passed to the superclass and held in a field, and the count and items
 * are read from that field, with getItem returning the channel at the position.
 */
package tv.canli.turk.izle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.models.Channel;

public class ChannelListAdapter extends ArrayAdapter {
    List<Channel> channels;

    public ChannelListAdapter(Context context, int resource, List channels) {
        super(context, resource, channels);
        this.channels = channels;
    }

    /**
     * Returns null only when no list was given; an out-of-range position still throws from the
     * list.
     */
    public Channel getChannel(int position) {
        return channels != null ? channels.get(position) : null;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int i) {
        return getChannel(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelListViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.burc_item, parent, false);

            // Create the holder and keep it as the view's tag
            holder = new ChannelListViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_burc_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageview_burc_icon);
            convertView.setTag(holder);
        } else {
            holder = (ChannelListViewHolder) convertView.getTag();
        }

        // The image is hidden on every bind, so a recycled row never shows one.
        holder.icon.setVisibility(View.GONE);
        holder.title.setText(channels.get(position).getName());

        return convertView;
    }

    private static class ChannelListViewHolder {
        private TextView title;
        private ImageView icon;
    }
}
