/*
 * Keeps ad and user-type state in the default shared preferences and refreshes it from a remote
 * config endpoint. fetchConfig and loadUserType download the config, parse it with
 * AdSettings.fromJson and save it. loadUserType then reads the stored user type back, hands it to
 * a callback, and asks the user to retry on failure. The ad counter is raised by
 * incrementAdCounter and checked by shouldShowAd, which resets it to zero each time it reports
 * that an ad is due.
 */
package tv.canli.turk.izle.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.models.AdSettings;

public class AdTrigger {

    /**
     * commit writes synchronously, so a following getAdCounter on the same thread sees the new
     * value.
     */
    public static void saveAdCounter(int count, Context ctx) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = p.edit();
        edit.putInt("ADS_COUNTER", count).commit();
    }

    /**
     * Refreshes in the background without reporting back: a null parse result or a network failure
     * leaves the previously saved settings untouched.
     */
    public static void fetchConfig(final Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://config.example/canlitv/config.php?app=canlitv_yeni", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Decodes the bytes with the platform default charset.
                String d = new String(response);
                AdSettings settings = AdSettings.fromJson(d);
                if (settings != null) {
                    settings.save(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * The network is used only while no user type is stored (-1). Once one is saved, the callback
     * runs immediately on the caller's thread.
     */
    public static void loadUserType(final Context context, final UserTypeCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        int type = getUserType(context);
        if (type == -1) {
            client.get("http://config.example/canlitv/config.php?app=canlitv_yeni", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String d = new String(response);
                    AdSettings settings = AdSettings.fromJson(d);
                    if (settings != null) {
                        settings.save(context);
                        // The type is read back from preferences after save rather than taken from
                        // settings, so the callback gets whatever save stored under "userType".
                        callback.onUserTypeLoaded(AdTrigger.getUserType(context));
                    } else {
                        // An unparseable body is routed into the same error dialog as a network
                        // failure, with a null Throwable.
                        onFailure(statusCode, headers, response, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(context.getString(R.string.error_networking_title)).setMessage(context.getString(R.string.error_networking)).setPositiveButton(context.getString(R.string.try_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retrying re-enters loadUserType, so a type saved in the meantime is
                            // used without another request. Each failure shows a new dialog.
                            AdTrigger.loadUserType(context, callback);
                        }
                    });
                    alert.show();
                }
            });
        } else {
            callback.onUserTypeLoaded(type);
        }
    }

    public static int getUserType(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no type has been stored yet, and loadUserType relies on this sentinel.
        return p.getInt("userType", -1);
    }

    public static int getAdCounter(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1 when nothing is stored.
        return p.getInt("ADS_COUNTER", 1);
    }

    /**
     * A true result also resets the counter to 0. Example with an ads view count of 3: a counter
     * of 3 returns true and stores 0, and three incrementAdCounter calls then bring it back to 3
     * before the next true. On first run the default of 1 needs only two increments.
     */
    public static boolean shouldShowAd(Context context) {
        int counter = getAdCounter(context);
        AdSettings settings = AdSettings.load(context);
        boolean shouldShowAd = counter >= settings.getAdsViewCount();
        if (shouldShowAd) {
            saveAdCounter(0, context);
        }
        return shouldShowAd;
    }

    public static void incrementAdCounter(Context context) {
        int counter = getAdCounter(context);
        saveAdCounter(counter + 1, context);
    }

    /**
     * Receives the user type, either straight from preferences or after a successful config
     * download.
     */
    public static abstract class UserTypeCallback {
        public abstract void onUserTypeLoaded(int i);
    }
}
