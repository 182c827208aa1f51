package pelrano.drpcivehun;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the one analytics Tracker that every screen sends its views to.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Made on first use, then shared by all screens.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.analyticsTrackingId));
        }
        return mTracker;
    }
}
