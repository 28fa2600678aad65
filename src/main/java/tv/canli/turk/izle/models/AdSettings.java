package tv.canli.turk.izle.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The served config: the user type (read by AdTrigger.getUserType under "userType") and how many
 * plays go between two interstitials.
 */
public class AdSettings {
    private int userType;
    private int adsViewCount;

    private AdSettings(int userType, int adsViewCount) {
        this.userType = userType;
        this.adsViewCount = adsViewCount;
    }

    /**
     * Returns null when the text is not the config.
     */
    public static AdSettings fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new AdSettings(json.getInt("userType"), json.getInt("adsViewCount"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static AdSettings load(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return new AdSettings(p.getInt("userType", -1), p.getInt("adsViewCount", 1));
    }

    public void save(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        p.edit().putInt("userType", userType).putInt("adsViewCount", adsViewCount).commit();
    }

    public int getAdsViewCount() {
        return adsViewCount;
    }
}
