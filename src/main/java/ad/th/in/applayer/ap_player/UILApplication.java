package ad.th.in.applayer.ap_player;

import android.app.Application;

import com.google.android.gms.a.i;

/**
 * The application: it holds the one analytics tracker that both screens ask for.
 */
public class UILApplication extends Application {

    private i tracker;

    public synchronized i getTracker() {
        if (tracker == null) {
            tracker = new i();
        }
        return tracker;
    }

    public i getImageLoader() {
        return getTracker();
    }
}
