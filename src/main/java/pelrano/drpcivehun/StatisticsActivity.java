/*
 * Shows pass and fail counts and success percentages for exams and for single answers, read from
 * SharedPreference, as text and as two pie charts. Each percentage text is computed first and then
 * copied into its chart's centre, so chart and label agree. The reset link zeroes the running
 * counters and restarts this activity so every view is rebuilt from the new values.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class StatisticsActivity extends Activity {

    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);


        //Google Analytics
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        // The tracker comes from the application object, so the app's Application class must be
        // AnalyticsApplication or the cast above throws; each creation of this activity sends one
        // screen view.
        mTracker.setScreenName("Screen : StatisticsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //Google Analytics end

        final ImageView toolBarBack = findViewById(R.id.toolbar_back);
        // The back arrow only finishes this activity, returning to the previous screen.
        toolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tvPassedExams = findViewById(R.id.tvPassedExams);
        final TextView tvFailedExams = findViewById(R.id.tvFailedExams);
        final TextView tvPercentageExams = findViewById(R.id.tvPercentageExams);

        final TextView tvPassedQuestions = findViewById(R.id.tvPassedQuestions);
        final TextView tvFailedQuestions = findViewById(R.id.tvFailedQuestions);
        final TextView tvResetStatistics = findViewById(R.id.tvResetStatistics);
        final TextView tvPercentageQuestions = findViewById(R.id.tvPercentageQuestions);

        PieChart piechartExamene = findViewById(R.id.piechartExamene);
        PieChart piechartQuestions = findViewById(R.id.piechartQuestions);

        final SharedPreference pref = new SharedPreference(StatisticsActivity.this);

        tvPassedExams.setText(String.valueOf(pref.getAllCorrectExams()));
        tvFailedExams.setText(String.valueOf(pref.getAllFailedExams()));

        // Guards the division below; with no exams recorded the text is set to 0% directly.
        if(pref.getAllExams() != 0)
        {
            // The integer percentage is truncated: 2 passed of 3 exams gives 200 / 3 = 66, shown
            // as "66%".
            tvPercentageExams.setText(String.valueOf((pref.getAllCorrectExams()*100) / pref.getAllExams()) + "%");
        }
        else
        {
            tvPercentageExams.setText("0%");
        }

        tvPassedQuestions.setText(String.valueOf(pref.getAllCorrectAnswers()));
        tvFailedQuestions.setText(String.valueOf(pref.getAllWrongAnswer()));


        // Same guard for answers, so a fresh install with no answers shows 0%.
        if(pref.getAllAnswers() != 0)
        {
            // Same truncation: 7 correct of 9 answers gives 700 / 9 = 77, shown as "77%".
            tvPercentageQuestions.setText(String.valueOf((pref.getAllCorrectAnswers()*100) /pref.getAllAnswers()) + "%");
        }
        else
        {
            tvPercentageQuestions.setText("0%");
        }



        // The green slice is sized by passed exams, the red one below by failed exams.
        piechartExamene.addPieSlice(
                new PieModel(
                        "",
                        pref.getAllCorrectExams(),
                        Color.parseColor("#1CCD3F")));

        piechartExamene.addPieSlice(
                new PieModel(
                        "",
                        pref.getAllFailedExams(),
                        Color.parseColor("#ff0000")));

        // Reuses the label text so the chart centre shows the same truncated percentage.
        piechartExamene.setInnerValueString(tvPercentageExams.getText().toString());
        piechartExamene.startAnimation();

        piechartQuestions.addPieSlice(
                new PieModel(
                        "",
                        pref.getAllCorrectAnswers(),
                        Color.parseColor("#1CCD3F")));

        piechartQuestions.addPieSlice(
                new PieModel(
                        "",
                        pref.getAllWrongAnswer(),
                        Color.parseColor("#ff0000")));

        piechartQuestions.setInnerValueString(tvPercentageQuestions.getText().toString());
        piechartQuestions.startAnimation();

        tvResetStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the running counters are zeroed; starting a new instance and finishing this
                // one redraws the whole screen with the zeroed values instead of updating each
                // view.
                pref.resetAllStatistics();
                startActivity(new Intent(getApplicationContext(), StatisticsActivity.class));
                finish();
            }
        });
    }
}
