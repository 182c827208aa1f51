/*
 * Drives the consent gate under Robolectric. answer plays the consent screen the gate starts for a
 * result: it ticks the listed checkboxes, presses OK and delivers the result back. When consent
 * changes, the gate schedules an immediate alarm to restart itself, and throughTheGate follows
 * that alarm to the main menu. The tests cover a first start, a refused age consent, and reopening
 * the choices from the gdpr button, including whether screen views are logged under the Analytics
 * tag.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dae.gdprconsent.ConsentHelper;
import dae.gdprconsent.ConsentScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsentTest extends AppCase {

    /**
     * Pre-order walk, so views are listed parent before child, in layout order.
     */
    static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The consent screen that the activity asked for, answered as a user would: OK after the choices. */
    static List<String> answer(Activity from, String... consented) {
        // Builds the consent screen from the exact intent the gate started for a result, so it
        // shows what the gate asked for.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        ConsentScreenActivity screen = Robolectric.buildActivity(ConsentScreenActivity.class, asked.intent).setup().get();
        List<View> views = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), views);
        List<String> shown = new ArrayList<>();
        View ok = null;
        for (View view : views) {
            if (view instanceof CheckBox) {
                CheckBox box = (CheckBox) view;
                shown.add(box.getText().toString());
                // A box ends checked only if its label is listed; every other consent is left
                // unchecked, which refuses it.
                box.setChecked(Arrays.asList(consented).contains(box.getText().toString()));
            } else if (view instanceof android.widget.Button) {
                // ok ends as the last Button found in tree order.
                ok = view;
            }
        }
        ok.performClick();
        // Delivers the screen's result code and intent back to the gate, as Android would after
        // the screen finishes.
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shown;
    }

    /** Gives every consent through the gate, so that it opens the main menu. */
    static ChooseLearnActivity throughTheGate(String... consented) {
        ConsentActivity gate = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        answer(gate, consented);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        // The restart alarm is due at once, within 100 ms of now. The test fires it by hand by
        // building the activity from its saved intent.
        assertTrue(restart.triggerAtTime <= System.currentTimeMillis() + 100);
        Intent again = shadowOf(restart.operation).getSavedIntent();
        ConsentActivity restarted = Robolectric.buildActivity(ConsentActivity.class, again).setup().get();
        // With consent stored, the restarted gate goes straight to the main menu.
        return next(restarted, ChooseLearnActivity.class);
    }

    @Test
    public void aFirstStartAsksEachConsentAndTheChangeRestartsTheGateIntoTheMenu() {
        ConsentActivity gate = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // All four consents are shown in this order. Only "Kor" and "Alkalmazás" are given here.
        assertEquals(Arrays.asList("Kor", "Alkalmazás", "Statisztikák", "Reklámok"), answer(gate, "Kor", "Alkalmazás"));
        assertTrue(gate.isFinishing());
        AlarmManager alarms = (AlarmManager) gate.getSystemService(Context.ALARM_SERVICE);
        Intent again = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ConsentActivity.class.getName(), again.getComponent().getClassName());
        next(Robolectric.buildActivity(ConsentActivity.class, again).setup().get(), ChooseLearnActivity.class);
        // The basic consent is stored and analytics is not, matching the boxes ticked above.
        assertTrue(ConsentHelper.hasConsent("BASIC_APP"));
        assertFalse(ConsentHelper.hasConsent("ANALYTICS"));
    }

    @Test
    public void declinedAgeClosesTheGateWithItsToast() {
        ConsentActivity gate = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // Without "Kor" the gate finishes and shows this toast.
        answer(gate, "Alkalmazás", "Statisztikák", "Reklámok");
        assertTrue(gate.isFinishing());
        assertEquals("Trebuie sa aveti cel putin 16 ani pentru a putea folosi aplicatia!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGdprButtonShowsAllFourAgainAndScreenViewsFollowAnalytics() {
        ChooseLearnActivity menu = throughTheGate("Kor", "Alkalmazás", "Statisztikák", "Reklámok");
        // With every consent given, opening the menu logs its screen view under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith("Screen : ChooseLearnActivity"));

        ConsentActivity gate = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // A gate with consent already stored opens the menu right away; the same gate is then used
        // for the gdpr button.
        next(gate, ChooseLearnActivity.class);
        gate.findViewById(R.id.goToGdpr).performClick();
        // All four choices are shown again. Answering with only "Kor" and "Alkalmazás" withdraws
        // analytics.
        assertEquals(4, answer(gate, "Kor", "Alkalmazás").size());
        // The log is cleared so the check below sees only the new menu's entries.
        ShadowLog.clear();
        Robolectric.buildActivity(ChooseLearnActivity.class).setup();
        // With analytics withdrawn, the new menu logs no screen view.
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
    }
}
