package tv.canli.turk.izle.models;

import java.util.ArrayList;

/**
 * A category of the playlist with the channels grouped into it. Its icon is not shown.
 */
public class ChannelGroup {
    private int id;
    private String name;
    private ArrayList<Channel> channels;

    public ChannelGroup(int id, String name, String icon, ArrayList<Channel> channels) {
        this.id = id;
        this.name = name;
        this.channels = channels;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }
}
