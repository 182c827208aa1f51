package pelrano.drpcivehun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class QuizTest extends AppCase {

    static ChestionarActivity start(String category, int interval, int maxMistakes) throws Exception {
        Intent intent = new Intent().putExtra("category", category).putExtra("interval", interval).putExtra("maxMistakes", maxMistakes);
        ChestionarActivity quiz = Robolectric.buildActivity(ChestionarActivity.class, intent).setup().get();
        waitFor(() -> quiz.questions != null);
        return quiz;
    }

    /** Chooses the right answers, or a wrong choice, and presses next. */
    static void answer(ChestionarActivity quiz, boolean right) {
        boolean[] keys = quiz.GetCorrectAnswers(quiz.inrtebareCurenta.corAns);
        boolean[] choice = right ? keys : new boolean[]{!keys[0], !keys[1], !keys[2]};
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
        assertEquals("(" + quiz.questions.size() + ")", quiz.tvNrRamase.getText().toString());
        while (quiz.GetRemainingQuestions() > 0) {
            answer(quiz, true);
        }
        String passed = quiz.getString(R.string.successTest);
        waitFor(() -> dialogsSaying(passed) > 0);
        idleFor(500);
        assertEquals(1, dialogsSaying(passed));
        assertEquals(1, new SharedPreference(quiz).getAllCorrectExams());
        assertEquals("100", ApiServer.scores.get(""));
        assertTrue(((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
    }

    @Test
    public void aWrongLastAnswerCountsOneExam() throws Exception {
        ChestionarActivity quiz = start("B", 1800, 5);
        while (quiz.GetRemainingQuestions() > 1) {
            answer(quiz, true);
        }
        answer(quiz, false);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        String passed = quiz.getString(R.string.successTest);
        waitFor(() -> dialogsSaying(passed) > 0);
        idleFor(500);
        assertEquals(1, dialogsSaying(passed));
        assertEquals(1, new SharedPreference(quiz).getAllExams());
    }
}
