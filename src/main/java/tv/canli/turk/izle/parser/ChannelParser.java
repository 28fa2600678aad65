/*
 * Turns JSON from the channel service into model objects: parseSections splits a response string
 * into two arrays, parseChannels maps an array into ChannelGroup entries, and
 * parseChannelsExcluding maps one into Channel entries. Each entry is read through single-letter
 * keys. An entry missing a key or holding the wrong type is logged and skipped. A JSON element
 * that is not an object ends the loop early instead. Duplicate marking compares channel numbers
 * against a list the caller already holds.
 */
package tv.canli.turk.izle.parser;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.canli.turk.izle.models.Channel;
import tv.canli.turk.izle.models.ChannelGroup;

public class ChannelParser {
    public static ArrayList<ChannelGroup> parseChannels(JSONArray cats) {
        ArrayList<ChannelGroup> result = new ArrayList<>();
        // An element that is not a JSON object throws out of the loop, so the groups parsed before
        // it are returned and the rest are lost.
        try {
            for (int i = 0; i < cats.length(); i++) {
                ChannelGroup chg = parseCategory(cats.getJSONObject(i));
                if (chg != null) {
                    result.add(chg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns channels from index 5 onward, flagging each one whose number also appears in exc and
     * leaving out those whose open type is "webplayer". Flagged channels are kept, not removed.
     * With fewer than six entries the result is empty.
     */
    public static ArrayList<Channel> parseChannelsExcluding(JSONArray channels, ArrayList<Channel> exc) {
        ArrayList<Channel> result = new ArrayList<>();
        try {
            // The first five entries are skipped
            for (int i = 5; i < channels.length(); i++) {
                Channel ch = parseChannel(channels.getJSONObject(i));
                if (ch != null && isDuplicate(ch, exc)) {
                    ch.setDuplicate(true);
                }
                if (ch != null && !ch.getOpenType().equals("webplayer")) {
                    result.add(ch);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a group with an empty channel list, so channels are not attached here. Returns null
     * when any of the keys "A", "B" or "D" is missing, and parseChannels skips that entry.
     */
    private static ChannelGroup parseCategory(JSONObject cat) {
        ChannelGroup result = null;
        try {
            int id = cat.getInt("A");
            String name = cat.getString("B");
            String icon = cat.getString("D");
            ArrayList<Channel> channels = new ArrayList<>();
            result = new ChannelGroup(id, name, icon, channels);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Scans the whole list without stopping at the first match. A channel counts as a duplicate
     * when any entry shares its channel number.
     */
    private static boolean isDuplicate(Channel ch, ArrayList<Channel> exc) {
        boolean isDup = false;
        Iterator<Channel> it = exc.iterator();
        while (it.hasNext()) {
            Channel exchannel = it.next();
            if (exchannel.getChannelNo() == ch.getChannelNo()) {
                isDup = true;
            }
        }
        return isDup;
    }

    /**
     * Always returns a two-element array in which a slot stays null if its key is missing. If "X"
     * parses but "Y" does not, only the second slot is null, and both are null when d is not a
     * JSON object, so callers must check each slot.
     */
    public static JSONArray[] parseSections(String d) {
        JSONArray result = null;
        JSONArray result2 = null;
        try {
            JSONObject response = new JSONObject(d);
            result = response.getJSONArray("X");
            result2 = response.getJSONArray("Y");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray[]{result, result2};
    }

    /**
     * Every listed key must be present with the expected type. One missing field makes the whole
     * channel null, which parseChannelsExcluding skips.
     */
    private static Channel parseChannel(JSONObject obj) {
        Channel result = null;
        try {
            int channelNo = obj.getInt("A");
            int chno = obj.getInt("C");
            String name = obj.getString("B");
            String url = obj.getString("G");
            String logo = obj.getString("F");
            String pattern = obj.getString("K");
            String openType = obj.getString("E");
            String playerType = obj.getString("H");
            String header = obj.getString("J");
            String referer = obj.getString("N");
            String userAgent = obj.getString("R");
            String sonGuncellemeTarihi = obj.getString("O");
            String staticUrl = obj.getString("L");
            result = new Channel(channelNo, chno, name, url, logo, pattern, playerType, header, referer, userAgent, sonGuncellemeTarihi, staticUrl, openType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
