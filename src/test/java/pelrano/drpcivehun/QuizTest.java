/*
 * Exercises the quiz activity against the test API server: starting by category, time limit and
 * mistake limit, answering, skipping, scoring, saving and resuming, and leading back when
 * downloads fail. open() builds the activity and waits for its questions, answer() picks options
 * from the current question's key and presses next, and leave() confirms the save dialog before
 * running the lifecycle down to destroy. SharedPreference counters and the maps kept by ApiServer
 * are read afterwards to check what the quiz recorded and sent.
 */
package pelrano.drpcivehun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class QuizTest extends AppCase {

    /**
     * interval is the time limit in seconds: 900 shows as 15:0x and runs out after idling 902 000
     * ms. maxMistakes is the number of wrong answers that ends the exam, which is 3 in the
     * mistake-limit test.
     */
    static Intent intent(String category, int interval, int maxMistakes) {
        return new Intent().putExtra("category", category).putExtra("interval", interval).putExtra("maxMistakes", maxMistakes);
    }

    /**
     * Returns only the activity, so tests that must later destroy the quiz call open() instead.
     */
    static ChestionarActivity start(String category, int interval, int maxMistakes) throws Exception {
        return open(category, interval, maxMistakes).get();
    }

    /** Starts a quiz and waits for its questions, keeping the controller to destroy it by. */
    static ActivityController<ChestionarActivity> open(String category, int interval, int maxMistakes) throws Exception {
        ActivityController<ChestionarActivity> controller = Robolectric.buildActivity(ChestionarActivity.class, intent(category, interval, maxMistakes)).setup();
        // questions stays null until the download finishes, so every test that reads it has to
        // wait here first.
        waitFor(() -> controller.get().questions != null);
        return controller;
    }

    /** Back, then yes (save where answered), and the finished quiz destroyed, as Android does. */
    static void leave(ActivityController<ChestionarActivity> controller) {
        controller.get().onBackPressed();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Destroying after the finish lets the time-out tests check that a left quiz counts no
        // failed exam once its limit would pass.
        controller.pause().stop().destroy();
    }

    /** Chooses the right answers, or a wrong choice, and presses next. */
    static void answer(ChestionarActivity quiz, boolean right) {
        // GetCorrectAnswers turns the question's corAns into one flag for each option A, B and C.
        boolean[] keys = quiz.GetCorrectAnswers(quiz.intrebareCurenta.corAns);
        // Inverting every flag gives a wrong choice, e.g. key {true,false,true} becomes
        // {false,true,false}.
        boolean[] choice = right ? keys : new boolean[]{!keys[0], !keys[1], !keys[2]};
        // When all three options are right, the inverse selects nothing, which next would refuse
        // with a toast. Choosing A then still differs from the key {true,true,true}.
        if (!choice[0] && !choice[1] && !choice[2]) {
            choice[0] = true;
        }
        View[] options = {quiz.lnA, quiz.lnB, quiz.lnC};
        for (int i = 0; i < 3; i++) {
            if (choice[i]) {
                options[i].performClick();
            }
        }
        quiz.tvNext.performClick();
    }

    /**
     * Counts the support AlertDialogs shown during the test whose message equals text, so a result
     * dialog shown twice counts 2.
     */
    static int dialogsSaying(String text) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.support.v7.app.AlertDialog && text.equals(message(dialog))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void answeringAllRightPassesOnceAndSendsTheScore() throws Exception {
        ChestionarActivity quiz = start("B", 1800, 5);
        // The remaining counter starts at the total in brackets, e.g. (20) for 20 questions.
        assertEquals("(" + quiz.questions.size() + ")", quiz.tvNrRamase.getText().toString());
        while (quiz.GetRemainingQuestions() > 0) {
            answer(quiz, true);
        }
        String passed = quiz.getString(R.string.successTest);
        // The result dialog comes after the answers are handled, so the test waits for it. It then
        // idles 500 ms so that any second copy would appear before asserting exactly one.
        waitFor(() -> dialogsSaying(passed) > 0);
        idleFor(500);
        assertEquals(1, dialogsSaying(passed));
        assertEquals(1, new SharedPreference(quiz).getAllCorrectExams());
        assertEquals("100", ApiServer.scores.get(""));
        // The neutral button opens the detailed report (see theDetailedReportListsEachQuestion).
        assertTrue(((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
    }

    @Test
    public void aWrongLastAnswerCountsOneExam() throws Exception {
        ChestionarActivity quiz = start("B", 1800, 5);
        while (quiz.GetRemainingQuestions() > 1) {
            answer(quiz, true);
        }
        // A wrong answer shows a mistake dialog, which must be closed with positive before the
        // result dialog appears.
        answer(quiz, false);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        String passed = quiz.getString(R.string.successTest);
        waitFor(() -> dialogsSaying(passed) > 0);
        idleFor(500);
        assertEquals(1, dialogsSaying(passed));
        assertEquals(1, new SharedPreference(quiz).getAllExams());
        // The sent score is an integer percentage rounded down. With 20 questions, 19 right gives
        // 19*100/20 = 95; with 26 questions, 25*100/26 = 96.
        assertEquals(String.valueOf((quiz.questions.size() - 1) * 100 / quiz.questions.size()), ApiServer.scores.get(""));
    }

    @Test
    public void theMistakeLimitFailsWithQuestionsLeft() throws Exception {
        ChestionarActivity quiz = start("E", 900, 3);
        // The request thread count is taken before any wrong answer, so the comparison at the end
        // covers every answer sent.
        long threads = requestThreads();
        for (int i = 0; i < 3; i++) {
            answer(quiz, false);
            // Each wrong answer below the limit shows a dialog with an empty message, which
            // positive closes.
            assertTrue(message(dialog()).isEmpty());
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
        }
        String failed = quiz.getString(R.string.failedText);
        waitFor(() -> dialogsSaying(failed) > 0);
        // The third wrong answer ends the exam while questions still remain.
        assertTrue(quiz.GetRemainingQuestions() > 0);
        assertEquals(1, new SharedPreference(quiz).getAllFailedExams());
        assertEquals(3, new SharedPreference(quiz).getAllWrongAnswer());
        // Each wrong answer reaches the server, so the per-question counts summed together must
        // reach 3.
        waitFor(() -> ApiServer.wrongAnswers.values().stream().mapToInt(Integer::intValue).sum() == 3);
        assertEquals(threads, requestThreads());
    }

    @Test
    public void nextWithNothingChosenAsksForAnAnswer() throws Exception {
        ChestionarActivity quiz = start("B", 1800, 5);
        Intrebari shown = quiz.intrebareCurenta;
        // Next with no option chosen only toasts notSelectedText, and the same question stays
        // current.
        quiz.tvNext.performClick();
        assertEquals(quiz.getString(R.string.notSelectedText), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, quiz.intrebareCurenta);
    }

    /** A new quiz of B, then the saved one of A, each fail to download and lead back. */
    static void newAndSavedLeadBack() throws Exception {
        // B has no save here, so its start leads straight back. A was saved by the calling test,
        // so its start first asks to resume, and positive accepts before the failed download leads
        // back.
        leadsBack(Robolectric.buildActivity(ChestionarActivity.class, intent("B", 1800, 5)).setup().get());
        ChestionarActivity resumed = Robolectric.buildActivity(ChestionarActivity.class, intent("A", 1200, 4)).setup().get();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        leadsBack(resumed);
    }

    @Test
    public void aFailedDownloadOfANewOrSavedQuizLeadsBackToTheMainMenu() throws Exception {
        // One answered and saved A quiz makes the later starts of A offer a resume.
        ActivityController<ChestionarActivity> saved = open("A", 1200, 4);
        answer(saved.get(), true);
        leave(saved);
        // First round: primary is stopped and refusing(500) is running. Second round: backup is
        // stopped as well.
        primary.stop(0);
        HttpServer refusing = refusing(500);
        try {
            newAndSavedLeadBack();
        } finally {
            refusing.stop(0);
        }
        backup.stop(0);
        newAndSavedLeadBack();
    }

    @Test
    public void aQuestionShowsItsImageWhereItHasOne() throws Exception {
        ChestionarActivity quiz = start("B", 1800, 5);
        // The first question has no image, so its view is gone. After one answer, the next
        // question has an image link, so the view is visible and gets its drawable once the
        // download ends.
        assertEquals(View.GONE, quiz.imgQuestion2.getVisibility());
        answer(quiz, true);
        assertEquals("http://localhost:8088/img/veszely.png", quiz.intrebareCurenta.imgLink);
        assertEquals(View.VISIBLE, quiz.imgQuestion2.getVisibility());
        waitFor(() -> quiz.imgQuestion2.getDrawable() != null);
    }

    @Test
    public void aSkippedQuestionComesLast() throws Exception {
        ChestionarActivity quiz = start("B", 1800, 5);
        Intrebari skipped = quiz.intrebareCurenta;
        // Skip moves the current question behind all the others, so answering the rest brings it
        // back as the last one remaining.
        quiz.tvSkip.performClick();
        assertNotEquals(skipped, quiz.intrebareCurenta);
        while (quiz.intrebareCurenta != skipped) {
            answer(quiz, true);
        }
        assertEquals(1, quiz.GetRemainingQuestions());
        assertEquals(skipped.qst, quiz.tvQuestion.getText().toString());
    }

    @Test
    public void theTimerRunningOutFailsTheExam() throws Exception {
        ChestionarActivity quiz = start("E", 900, 3);
        assertTrue(quiz.tvTimer.getText().toString().startsWith("15:0"));
        // 902 000 ms runs past the 900 s limit, so the times-up dialog must show exactly once and
        // one failed exam must be counted.
        idleFor(902_000);
        assertEquals(1, dialogsSaying(quiz.getString(R.string.timesUp)));
        assertEquals(1, new SharedPreference(quiz).getAllFailedExams());
    }

    @Test
    public void aLeftQuizCountsNoFailedExamWhenItsTimeWouldRunOut() throws Exception {
        ActivityController<ChestionarActivity> left = open("E", 900, 3);
        leave(left);
        // The same wait after leave() must count no failed exam, so the timer must not outlast the
        // destroyed quiz.
        idleFor(902_000);
        assertEquals(0, new SharedPreference(left.get()).getAllFailedExams());
    }

    @Test
    public void aQuizLeftWhileItsQuestionsLoadNeverFailsByTime() throws Exception {
        primary.stop(0);
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer held = held(gate);
        ActivityController<ChestionarActivity> left = Robolectric.buildActivity(ChestionarActivity.class, intent("E", 900, 3)).setup();
        try {
            // The quiz is left while the gate holds its download open. Its questions therefore
            // arrive only after destroy, and the limit passing afterwards must still count no
            // failed exam.
            leave(left);
            gate.countDown();
            waitFor(() -> left.get().questions != null);
        } finally {
            held.stop(0);
        }
        idleFor(902_000);
        assertEquals(0, new SharedPreference(left.get()).getAllFailedExams());
    }

    @Test
    public void aResumedQuizThatRunsOutOfTimeIsNotOfferedAgain() throws Exception {
        ActivityController<ChestionarActivity> left = open("A", 1200, 4);
        answer(left.get(), true);
        leave(left);
        ChestionarActivity resumed = Robolectric.buildActivity(ChestionarActivity.class, intent("A", 1200, 4)).setup().get();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> resumed.questions != null);
        // 1 202 000 ms runs past category A's 1200 s limit.
        idleFor(1_202_000);
        assertEquals(1, dialogsSaying(resumed.getString(R.string.timesUp)));
        Robolectric.buildActivity(ChestionarActivity.class, intent("A", 1200, 4)).setup();
        // The one infoStartExists dialog is the one shown at the earlier resume, so the timed-out
        // quiz is not offered again.
        assertEquals(1, dialogsSaying(resumed.getString(R.string.infoStartExists)));
    }

    @Test
    public void everyThirdStartAsksForARating() throws Exception {
        // Starts 1 and 2 show no alert dialog; the third shows the rating request.
        for (int i = 1; i <= 3; i++) {
            start("B", 1800, 5);
            android.app.AlertDialog rating = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(i == 3, rating != null);
        }
    }

    @Test
    public void difficultyPrefersTheQuestionsMostOftenWrong() throws Exception {
        // Question 108 is marked wrong 3 times on the server and the difficulty setting is turned
        // on, so that question must come first.
        ApiServer.wrongAnswers.put("108", 3);
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("difficulty", true).commit();
        assertEquals("108", start("B", 1800, 5).questions.get(0).qId);
    }

    @Test
    public void theBackupServerAnswersWhenTheServerDoesNot() throws Exception {
        primary.stop(0);
        ChestionarActivity quiz = start("B", 1800, 5);
        assertFalse(quiz.questions.isEmpty());
        assertEquals(View.VISIBLE, quiz.lnMain.getVisibility());
    }

    @Test
    public void theDetailedReportListsEachQuestion() throws Exception {
        ChestionarActivity quiz = start("E", 900, 3);
        answer(quiz, false);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        while (quiz.GetRemainingQuestions() > 0) {
            answer(quiz, true);
        }
        waitFor(() -> dialogsSaying(quiz.getString(R.string.successTest)) > 0);
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        android.widget.LinearLayout list = dialog().findViewById(R.id.lnList);
        // The list has one extra child ahead of the rows, so it holds size + 1 children and child
        // 1 is question 0.
        assertEquals(quiz.questions.size() + 1, list.getChildCount());
        View first = list.getChildAt(1);
        assertEquals(quiz.questions.get(0).qst, ((android.widget.TextView) first.findViewById(R.id.tvQuestion)).getText().toString());
    }

    @Test
    public void aSavedQuizResumesWithItsCountersTimeAndTotal() throws Exception {
        ChestionarActivity quiz = start("B", 1800, 5);
        int total = quiz.questions.size();
        answer(quiz, true);
        answer(quiz, false);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // One minute of the 1800 s limit passes before saving, so the resumed timer starts at
        // 29:0x.
        idleFor(60_000);
        quiz.onBackPressed();
        assertEquals(quiz.getString(R.string.warningExitSave), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(quiz.isFinishing());

        ChestionarActivity resumed = Robolectric.buildActivity(ChestionarActivity.class, intent("B", 1800, 5)).setup().get();
        assertEquals(resumed.getString(R.string.infoStartExists), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> resumed.questions != null);
        assertEquals(total, resumed.questions.size());
        // Two questions were answered, one right and one wrong, so the remaining count is total
        // minus 2 and each counter shows (1).
        assertEquals(total - 2, resumed.GetRemainingQuestions());
        assertEquals("(1)", resumed.tvNrCorecte.getText().toString());
        assertEquals("(1)", resumed.tvNrGresite.getText().toString());
        assertTrue(resumed.tvTimer.getText().toString().startsWith("29:0"));
    }

    @Test
    public void leavingWithSaveWhileTheScoreIsSentOffersNoResume() throws Exception {
        ActivityController<ChestionarActivity> answered = open("B", 1800, 5);
        while (answered.get().GetRemainingQuestions() > 0) {
            answer(answered.get(), true);
        }
        // Every question is answered, so the score is being sent when leave() saves. The next
        // start of B must therefore offer no resume.
        leave(answered);
        Robolectric.buildActivity(ChestionarActivity.class, intent("B", 1800, 5)).setup();
        assertEquals(0, dialogsSaying(answered.get().getString(R.string.infoStartExists)));
    }

    @Test
    public void anEmptySaveOffersNoResume() throws Exception {
        // An empty saved question-id list for B must still let a fresh B quiz start without a
        // resume offer.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("B_qids", new String("")).commit();
        start("B", 1800, 5);
    }
}
