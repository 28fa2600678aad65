package tv.canli.turk.izle.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import b.a.a.a.e_2;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.models.AdSettings;

public class AdTrigger {

    public static void saveAdCounter(int count, Context ctx) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = p.edit();
        edit.putInt("ADS_COUNTER", count).commit();
    }

    public static void fetchConfig(final Context context) {
        com.a.a.a.a_2 client = new com.a.a.a.a_2();
        client.a("http://config.example/canlitv/config.php?app=canlitv_yeni", new com.a.a.a.c() {
            @Override // com.a.a.a.c
            public void a(int arg0, e_2[] arg1, byte[] response) {
                String d = new String(response);
                AdSettings settings = AdSettings.fromJson(d);
                if (settings != null) {
                    settings.save(context);
                }
            }

            @Override // com.a.a.a.c
            public void a(int arg0, e_2[] arg1, byte[] arg2,
                          Throwable arg3) {
            }
        });
    }

    public static void loadUserType(final Context context, final UserTypeCallback callback) {
        com.a.a.a.a_2 client = new com.a.a.a.a_2();
        int type = getUserType(context);
        if (type == -1) {
            client.a("http://config.example/canlitv/config.php?app=canlitv_yeni", new com.a.a.a.c() {
                @Override // com.a.a.a.c
                public void a(int arg0, e_2[] arg1, byte[] response) {
                    String d = new String(response);
                    AdSettings settings = AdSettings.fromJson(d);
                    if (settings != null) {
                        settings.save(context);
                        callback.onUserTypeLoaded(AdTrigger.getUserType(context));
                    } else {
                        a(arg0, arg1, response, null);
                    }
                }

                @Override // com.a.a.a.c
                public void a(int arg0, e_2[] arg1, byte[] arg2,
                              Throwable arg3) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(context.getString(R.string.error_networking_title)).setMessage(context.getString(R.string.error_networking)).setPositiveButton(context.getString(R.string.try_again), new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface arg02, int type2) {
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
        int type = p.getInt("userType", -1);
        return type;
    }

    public static int getAdCounter(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        int counter = p.getInt("ADS_COUNTER", 1);
        return counter;
    }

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

    public static abstract class UserTypeCallback {
        public abstract void onUserTypeLoaded(int i);
    }
}
