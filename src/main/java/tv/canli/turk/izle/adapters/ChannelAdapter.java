/*
 * Binds a list of channels to cards that show the name, a logo loaded from the channel's thumb
 * address and a favorite toggle, and passes card and favorite taps to a shared listener. The
 * favorite flag lives on the channel object itself, so the adapter flips it in place after telling
 * the listener, and the card's icon follows that flag through its activated state.
 */
package tv.canli.turk.izle.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.listener.Listener;
import tv.canli.turk.izle.models.Channel;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    private ArrayList<Channel> channels;
    private Listener listener;

    /**
     * The list may be null, in which case the adapter reports no items.
     */
    public ChannelAdapter(ArrayList<Channel> channels, Listener listener) {
        this.channels = channels;
        this.listener = listener;
    }

    @Override
    public ChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChannelAdapter.ChannelViewHolder holder, int position) {
        final Channel channel = channels.get(position);

        holder.title.setText(channel.getName());

        // Listeners are set again on every bind, so a recycled card reports the channel now at its
        // position, not the one it showed before.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChannelClicked(channel);
            }
        });

        holder.favoriteIcon.setActivated(channel.isFavorite());
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener sees the channel before its flag flips, so isFavorite() still gives
                // the old state there; for example, a channel that is not yet a favorite reaches
                // it with false and then turns true.
                listener.onFavoriteClicked(channel);
                channel.setFavorite(!channel.isFavorite());
                holder.favoriteIcon.setActivated(channel.isFavorite());
            }
        });

        // getThumb() must not return null. An empty thumb skips the logo call and shows the
        // placeholder, so a recycled card drops the logo of the channel it showed before.
        if (!channel.getThumb().isEmpty()) {
            Picasso.with(holder.context)
                    .load(channel.getThumb())
                    .into(holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.logo_placeholder);
        }

    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.size() : 0;
    }

    /**
     * Looks up the card's child views once, so binding only sets their contents; the context is
     * kept for the logo loader.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        Context context;
        CardView card;
        ImageView logo;
        ImageView favoriteIcon;
        TextView title;

        ChannelViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            card = (CardView) itemView.findViewById(R.id.cardview_channel);
            logo = (ImageView) itemView.findViewById(R.id.imageview_channel_logo);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.imageview_channel_favorite);
            title = (TextView) itemView.findViewById(R.id.textview_channel_title);
        }
    }
}
