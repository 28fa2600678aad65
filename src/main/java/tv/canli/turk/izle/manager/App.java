package tv.canli.turk.izle.manager;

import android.app.Application;

import com.google.android.gms.a.i;

/**
 * The application; holds the one analytics tracker of the process.
 */
public class App extends Application {
    private i tracker;

    public synchronized i getTracker() {
        if (tracker == null) {
            tracker = new i();
        }
        return tracker;
    }
}
