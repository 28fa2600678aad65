package tv.canli.turk.izle.player;

import java.util.Comparator;

import tv.canli.turk.izle.models.Channel;

public class ChannelComparator implements Comparator {
    @Override // java.util.Comparator
    public int compare(Object lhs, Object rhs) {
        Channel l = (Channel) lhs;
        Channel r = (Channel) rhs;
        return l.getName().compareToIgnoreCase(r.getName());
    }
}
