/*
 * Shows a non-cancelable dialog that names the app by its package label; its single button opens
 * directLink with an ACTION_VIEW intent and finishes the activity. An icon of 0 means no icon.
 * Null, state and window-token errors raised while building or showing the dialog are printed, and
 * the dialog is skipped.
 */
package tv.canli.turk.izle.notifications;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import tv.canli.turk.izle.R;

public class UpdateDialog
{

    public UpdateDialog()
    {
    }

    public static void showUpdateDialog(final Activity act, int icon, final String directLink)
    {
        try
        {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(act);
            String name = null;
            try
            {
                // If the package lookup fails, name stays null and is still passed as the first
                // format argument of the message.
                ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), 0);
                name = (String)act.getPackageManager().getApplicationLabel(appInfo);
            }
            catch(PackageManager.NameNotFoundException e)
            {
                // the label stays null
            }
            dlgAlert.setTitle(act.getResources().getString(R.string.newUpdateAvailable));
            dlgAlert.setMessage(act.getResources().getString(R.string.downloadFor, name, "Google Play")).setCancelable(false).setPositiveButton(act.getString(R.string.update), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(directLink));
                    act.startActivity(browserIntent);
                    // Closes the current activity right after handing the link to the viewer.
                    act.finish();
                }
            }
);
            if(icon != 0)
                dlgAlert.setIcon(icon);
            dlgAlert.create().show();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
            return;
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
            return;
        }
        catch(WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            return;
        }
    }
}
