/*
 * Checks the settings screen's e-mail item. Its form stores and sends an address only when both
 * fields are equal and valid; the item stays only while the server reports the address as not
 * confirmed; leaving before the server answers must not crash; and back goes on to the category
 * chooser. screen() finds the preference fragment by tag, and sendEmailForm opens the item's form
 * through its click listener, fills both fields and presses send.
 */
package pelrano.drpcivehun;

import android.app.Dialog;
import android.preference.Preference;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppCase {

    static SettingsScreen screen(SettingsActivity settings) {
        // A fragment stored under another tag would make this return null, and every test here
        // would fail on it.
        return (SettingsScreen) settings.getFragmentManager().findFragmentByTag("settings_fragment");
    }

    /** Opens the e-mail item's form, fills it in and sends it. */
    static Dialog sendEmailForm(SettingsActivity settings, String email, String confirm) {
        Preference item = screen(settings).findPreference("email");
        // Calls the listener directly instead of clicking the preference's list row.
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        Dialog form = dialog();
        ((EditText) form.findViewById(R.id.etEmail)).setText(email);
        ((EditText) form.findViewById(R.id.etEmailConfirm)).setText(confirm);
        form.findViewById(R.id.tvSendEmail).performClick();
        return form;
    }

    @Test
    public void theEmailFormWantsTwoEqualValidAddressesThenSendsAndReturns() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog form = sendEmailForm(settings, "vezeto@example.com", "vezeto@example.hu");
        // Different addresses only produce the emailAlert toast.
        assertEquals(settings.getString(R.string.emailAlert), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etEmail)).setText("vezeto@");
        ((EditText) form.findViewById(R.id.etEmailConfirm)).setText("vezeto@");
        form.findViewById(R.id.tvSendEmail).performClick();
        // Equal but malformed addresses are refused too, so the stored address stays empty.
        assertEquals("", new SharedPreference(settings).getEmail());

        ((EditText) form.findViewById(R.id.etEmail)).setText("vezeto@example.com");
        ((EditText) form.findViewById(R.id.etEmailConfirm)).setText("vezeto@example.com");
        form.findViewById(R.id.tvSendEmail).performClick();
        assertEquals("vezeto@example.com", new SharedPreference(settings).getEmail());
        // After a valid send, settings finishes, the server holds the address as not confirmed,
        // and the next activity is the category chooser.
        waitFor(settings::isFinishing);
        assertEquals("not confirmed", ApiServer.emails.get("vezeto@example.com"));
        next(settings, ChooseCategoryActivity.class);
    }

    @Test
    public void theEmailItemStaysOnlyWhileTheAddressIsNotConfirmed() throws Exception {
        SharedPreference prefs = new SharedPreference(RuntimeEnvironment.getApplication());
        // Storing an id and an address the server calls confirmed makes the screen drop the email
        // item.
        prefs.saveUniqueId("uid-1");
        prefs.saveEmail("vezeto@example.com");
        ApiServer.emails.put("vezeto@example.com", "confirmed");
        SettingsActivity confirmed = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling 1 s gives the server's answer time to arrive before checking that the item is
        // gone.
        idleFor(1000);
        assertNull(screen(confirmed).findPreference("email"));
        long threads = requestThreads();

        ApiServer.emails.put("vezeto@example.com", "not confirmed");
        SettingsActivity notConfirmed = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> screen(notConfirmed).findPreference("email") != null);
        // A second screen asking about the address must leave the request thread count unchanged.
        assertEquals(threads, requestThreads());
    }

    @Test
    public void leavingBeforeTheServerAnswersIsNoCrash() throws Exception {
        primary.stop(0);
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer held = held(gate);
        try {
            ActivityController<SettingsActivity> left = Robolectric.buildActivity(SettingsActivity.class).setup();
            sendEmailForm(left.get(), "vezeto@example.com", "vezeto@example.com");
            // The form is sent while the gate holds the request open, and settings is left and
            // destroyed before the gate opens, so the answer arrives for a destroyed screen.
            left.get().onBackPressed();
            left.pause().stop().destroy();
            gate.countDown();
            waitFor(() -> ApiServer.emails.containsKey("vezeto@example.com"));
            // Sleeping and then idling lets the late answer be handled on the main looper, where a
            // crash would fail the test.
            Thread.sleep(500);
            idleFor(10);
        } finally {
            held.stop(0);
        }
    }

    @Test
    public void backReturnsToTheChooser() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no address stored, the email item is present.
        assertNotNull(screen(settings).findPreference("email"));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        next(settings, ChooseCategoryActivity.class);
    }
}
