package tv.canli.turk.izle.models;

/**
 * One channel of the playlist. openType is also its stream type, which the favorites store keeps.
 * A channel that is already a stored favorite (a duplicate of one) is flagged as a favorite.
 */
public class Channel {
    private int id;
    private int groupId;
    private String name;
    private String url;
    private String thumb;
    private String pattern;
    private String playerType;
    private String openType;
    private String header;
    private String referer;
    private String staticUrl;
    private boolean favorite;

    /**
     * As the playlist gives it. The user agent and the last-update date are not read anywhere.
     */
    public Channel(int id, int groupId, String name, String url, String thumb, String pattern, String playerType, String header, String referer, String userAgent, String lastUpdate, String staticUrl, String openType) {
        this(id, groupId, name, url, thumb, pattern, playerType, openType, header, referer, lastUpdate, staticUrl);
    }

    /**
     * As the favorites store and a JSON item give it.
     */
    public Channel(int id, int groupId, String name, String url, String thumb, String pattern, String playerType, String openType, String header, String referer, String lastUpdate, String staticUrl) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.url = url;
        this.thumb = thumb;
        this.pattern = pattern;
        this.playerType = playerType;
        this.openType = openType;
        this.header = header;
        this.referer = referer;
        this.staticUrl = staticUrl;
    }

    public int getId() {
        return id;
    }

    public int getChannelNo() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getStreamUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPattern() {
        return pattern;
    }

    public String getPlayerType() {
        return playerType;
    }

    public String getOpenType() {
        return openType;
    }

    public String getStreamType() {
        return openType;
    }

    public String getHeader() {
        return header;
    }

    public String getReferer() {
        return referer;
    }

    public String getStaticUrl() {
        return staticUrl;
    }

    /**
     * The playlist gives channels no category of their own, so this is always empty.
     */
    public String getCategory() {
        return "";
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setDuplicate(boolean duplicate) {
        this.favorite = duplicate;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Channel && ((Channel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
