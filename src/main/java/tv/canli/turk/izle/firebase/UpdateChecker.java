/*
 * Each start command sends one asynchronous GET, and the work continues in the response callbacks.
 * On success the reply is parsed as JSON and compared with the installed version, and notifyUpdate
 * may then build the channel, pending intent and notification. Success and failure both end with
 * stopSelf for this start id. Any JSON error only skips the notification.
 */
package tv.canli.turk.izle.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.player.VersionHelper;

/**
 * Runs MainActivity's update check once in the background: when update.php names another version
 * and test is false, a notification whose tap opens the "site" link is posted. Then it stops.
 */
public class UpdateChecker extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A new client is made on each start command, so no client state is shared between checks.
        AsyncHttpClient client = new AsyncHttpClient();
        // The call returns at once, so onStartCommand returns before any response arrives.
        client.get("http://service.example/canlitv/update.php?app=canlitv_yeni", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] payload) {
                try {
                    // A body that is not JSON, or that lacks "version", "test" or "site", throws
                    // JSONException and ends with no notification.
                    JSONObject json = new JSONObject(new String(payload));
                    // Suppose the installed version is "1.0". A served "2.0" with test false posts
                    // the notification, while a served "1.0" does not. "test" is read only when
                    // the versions differ.
                    if (!VersionHelper.getVersionName(getApplicationContext()).equals(json.getString("version")) && !json.getBoolean("test"))
                        notifyUpdate(json.getString("site"));
                } catch (JSONException e) {
                    // ignored
                }
                // stopSelf(startId) stops the service only if no later start command has arrived,
                // so a newer check is not cut off.
                stopSelf(startId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] payload, Throwable throwable) {
                stopSelf(startId);
            }
        });
        // If the process is killed, the service is not restarted on its own; only the next
        // explicit start runs a check.
        return START_NOT_STICKY;
    }

    private void notifyUpdate(String site) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating the "update" channel again with
        // the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("update", getString(R.string.update), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
        // Request code 0 and FLAG_IMMUTABLE: the browser intent cannot be changed by whoever fires
        // it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, browserIntent, PendingIntent.FLAG_IMMUTABLE);
        // The channel id must match the id created above, or the notification has no channel on
        // API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "update")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.newUpdateAvailable))
                .setContentText(getString(R.string.downloadFor, getString(R.string.app_name), "Google Play"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Fixed id 1: a later update notification replaces this one instead of stacking.
        manager.notify(1, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
