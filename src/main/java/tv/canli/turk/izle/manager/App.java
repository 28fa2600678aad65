package tv.canli.turk.izle.manager;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application; holds the one analytics tracker of the process.
 */
public class App extends Application {
    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
