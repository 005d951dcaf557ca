package ad.th.in.applayer.ap_player;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: it holds the one analytics tracker that both screens ask for.
 */
public class UILApplication extends Application {

    private String trackingId = "YOUR_TRACKING_ID";
    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
        }
        return tracker;
    }
}
