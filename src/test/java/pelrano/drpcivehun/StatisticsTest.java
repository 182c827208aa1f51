package pelrano.drpcivehun;

import android.widget.TextView;

import org.eazegraph.lib.charts.PieChart;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatisticsTest extends AppCase {

    static String text(StatisticsActivity statistics, int id) {
        return ((TextView) statistics.findViewById(id)).getText().toString();
    }

    @Test
    public void examsAndAnswersShowWithPercentagesUntilReset() {
        SharedPreference prefs = new SharedPreference(RuntimeEnvironment.getApplication());
        prefs.addCorrectExam();
        prefs.addCorrectExam();
        prefs.addFailedExam();
        prefs.addCorrectAnswer();
        prefs.addWrongAnswer();
        prefs.addWrongAnswer();
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals("2", text(statistics, R.id.tvPassedExams));
        assertEquals("1", text(statistics, R.id.tvFailedExams));
        assertEquals("66%", text(statistics, R.id.tvPercentageExams));
        assertEquals("1", text(statistics, R.id.tvPassedQuestions));
        assertEquals("2", text(statistics, R.id.tvFailedQuestions));
        assertEquals("33%", text(statistics, R.id.tvPercentageQuestions));
        assertEquals(2, ((PieChart) statistics.findViewById(R.id.piechartExamene)).getData().size());
        assertEquals(2, ((PieChart) statistics.findViewById(R.id.piechartQuestions)).getData().size());

        statistics.findViewById(R.id.tvResetStatistics).performClick();
        assertTrue(statistics.isFinishing());
        StatisticsActivity reset = next(statistics, StatisticsActivity.class);
        assertEquals("0", text(reset, R.id.tvPassedExams));
        assertEquals("0%", text(reset, R.id.tvPercentageExams));
        assertEquals("0%", text(reset, R.id.tvPercentageQuestions));
    }
}
