/*
 * Callbacks for a tap on a channel and a tap on its favorite control.
 */
package tv.canli.turk.izle.listener;

import tv.canli.turk.izle.models.Channel;

public interface Listener {
    public void onChannelClicked(Channel channel);
    public void onFavoriteClicked (Channel channel);
}
