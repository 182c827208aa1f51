package pelrano.drpcivehun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertFalse;

public class StartTest extends AppCase {

    @Test
    public void splashStoresAnIdAndOpensTheConsentGate() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        SharedPreference prefs = new SharedPreference(intro);
        waitFor(() -> !prefs.getUniqueId().isEmpty());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        next(intro, ConsentActivity.class);
    }
}
