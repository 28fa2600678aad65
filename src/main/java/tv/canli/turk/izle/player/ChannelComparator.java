/*
 * Orders channels alphabetically by name, ignoring case.
 */
package tv.canli.turk.izle.player;

import java.util.Comparator;

import tv.canli.turk.izle.models.Channel;

public class ChannelComparator implements Comparator<Channel> {
    @Override
    public int compare(Channel lhs, Channel rhs) {
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }
}
