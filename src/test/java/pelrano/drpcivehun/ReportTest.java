/*
 * Tests the report button on a quiz question. Without a stored address it sends the user to
 * settings and back; with an address the server marks confirmed, it opens a form that sends
 * descriptions of five or more characters; and other server statuses show their own message.
 * reportFrom stores the address when one is given, starts a B quiz and presses report.
 */
package pelrano.drpcivehun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppCase {
    static final String EMAIL = "vezeto@example.com";

    static ChestionarActivity reportFrom(String email) throws Exception {
        if (email != null) {
            new SharedPreference(RuntimeEnvironment.getApplication()).saveEmail(email);
        }
        ChestionarActivity quiz = QuizTest.start("B", 1800, 5);
        quiz.findViewById(R.id.tvReport).performClick();
        return quiz;
    }

    @Test
    public void withoutAnEmailTheReportLeadsToSettingsAndBack() throws Exception {
        ChestionarActivity quiz = reportFrom(null);
        assertEquals(quiz.getString(R.string.addEmail), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(quiz).peekNextStartedActivity();
        // Opened from the quiz, settings finishes without starting anything next, unlike a plain
        // start of settings, which goes on to the category chooser.
        assertEquals("ChestionarActivity", intent.getStringExtra("from"));

        SettingsActivity settings = next(quiz, SettingsActivity.class);
        SettingsTest.sendEmailForm(settings, EMAIL, EMAIL);
        waitFor(settings::isFinishing);
        assertEquals(EMAIL, new SharedPreference(quiz).getEmail());
        assertEquals("not confirmed", ApiServer.emails.get(EMAIL));
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aConfirmedAddressSendsAReportOfFiveCharactersOrMore() throws Exception {
        ApiServer.emails.put(EMAIL, "confirmed");
        ChestionarActivity quiz = reportFrom(EMAIL);
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.etDescription) != null);
        Dialog form = dialog();
        EditText description = form.findViewById(R.id.etDescription);

        // Three characters are below the five-character minimum, so the form only toasts and sends
        // nothing.
        description.setText("kép");
        form.findViewById(R.id.tvReportReport).performClick();
        assertEquals(quiz.getString(R.string.incorrectEmail), ShadowToast.getTextOfLatestToast());

        description.setText("Rossz a kép");
        form.findViewById(R.id.tvReportReport).performClick();
        waitFor(() -> ApiServer.reports.size() == 1);
        // Each stored report is an array whose index 1 is the question id and index 2 is the
        // description.
        assertEquals(quiz.intrebareCurenta.qId, ApiServer.reports.get(0)[1]);
        assertEquals("Rossz a kép", ApiServer.reports.get(0)[2]);
        waitFor(() -> !form.isShowing());
        assertEquals(quiz.getString(R.string.reportSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServersStatusOfTheAddressDecidesOtherwise() throws Exception {
        ApiServer.emails.put(EMAIL, "not confirmed");
        ChestionarActivity quiz = reportFrom(EMAIL);
        // The validation text shows the stored address in place of ##address##.
        String validation = quiz.getString(R.string.emailValidationText).replace("##address##", EMAIL);
        waitFor(() -> dialog() != null && validation.equals(message(dialog())));

        // After changing the stored address, pressing report again shows the message the server
        // gives for that address.
        new SharedPreference(quiz).saveEmail("tiltott@example.com");
        quiz.findViewById(R.id.tvReport).performClick();
        waitFor(() -> message(dialog()).equals("Ezt az e-mail címet visszaélés miatt letiltottuk."));
    }
}
