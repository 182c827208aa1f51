package pelrano.drpcivehun;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppCase {

    @Test
    public void theSplashStoresAnIdThenOpensTheConsentGate() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        SharedPreference prefs = new SharedPreference(intro);
        waitFor(() -> !prefs.getUniqueId().isEmpty());
        idleFor(2000);
        next(intro, ConsentActivity.class);
    }

    @Test
    public void withoutAnAnswerItGoesOnWithoutAnId() throws Exception {
        primary.stop(0);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(intro::isFinishing);
        assertEquals("", new SharedPreference(intro).getUniqueId());
    }

    @Test
    public void withoutANetworkADialogClosesTheApp() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(intro.getString(R.string.noInternetText), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
    }
}
