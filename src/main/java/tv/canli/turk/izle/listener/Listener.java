package tv.canli.turk.izle.listener;

import tv.canli.turk.izle.models.Channel;

public interface Listener {
    public void onItemAdded(Channel channel);
    public void onItemRemoved (Channel channel);
}
