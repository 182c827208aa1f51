/*
 * Wraps the app's default SharedPreferences with typed getters and setters for three groups of
 * keys: settings flags, answer and exam statistics, and per-category saved test state, plus a few
 * account values. Every write opens an editor, puts one or more values and calls commit, which
 * writes synchronously, so the value is stored when the method returns. Per-category keys are
 * built by appending a fixed suffix to the category string, so each category has its own time,
 * score, question-id, question-count, date and alarm entries. Counters increment by reading the
 * stored value and writing it back plus one.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {

    /**
     * Only one of activity and context is set, depending on which constructor ran; every read and
     * write goes through prefs.
     */
    Activity activity;
    Context context;
    SharedPreferences prefs;

    /**
     * Both constructors open the same default preferences file, so an instance built from an
     * activity and one built from a plain context see the same values.
     */
    public SharedPreference(Activity act){
        activity=act;
        prefs= PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public SharedPreference(Context cont){
        context=cont;
        prefs=PreferenceManager.getDefaultSharedPreferences(context);
    }

    //-------------- SETTINGS SHARED PREFERENCE -----------------START

    public boolean getDifficulty()
    {
        // Defaults to false when the setting has never been stored.
        return prefs.getBoolean("difficulty",false);
    }

    /**
     * Defaults to true, so statistics show until the setting is stored as false.
     */
    public boolean showStatistics() { return prefs.getBoolean("statistics",true);}

    //-------------- SETTINGS SHARED PREFERENCE -----------------------END

    //-------------- STATISTICS SHARED PREFERENCE ---------------------START

    public void addCorrectAnswer()
    {
        // A missing key counts as 0, so the first call stores 1.
        int correctAnswers = prefs.getInt("correctAnswers", 0);
        correctAnswers += 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("correctAnswers", correctAnswers);

        // The lifetime counter falls back to the running count before this answer. For example,
        // with correctAnswers stored as 4 and no lifetime key yet, the lifetime counter is seeded
        // at 4 and stored as 5.
        int correctAnswersStatic = prefs.getInt("correctAnswersStatic", correctAnswers - 1);
        correctAnswersStatic += 1;
        editor.putInt("correctAnswersStatic",correctAnswersStatic);


        // Both counters are written in one commit, so they are stored together.
        editor.commit();
    }

    public int getAllCorrectAnswers()
    {
        // Running total that resetAllStatistics sets back to 0.
        return prefs.getInt("correctAnswers", 0);
    }

    public int getAllCorectAnswersStatic()
    {
        // Lifetime total; reads 0 until the first answer is recorded.
        return prefs.getInt("correctAnswersStatic",0);
    }

    public void addWrongAnswer()
    {
        int wrongAnswers =prefs.getInt("wrongAnswers",0);
        wrongAnswers += 1;
        SharedPreferences.Editor editor =prefs.edit();
        editor.putInt("wrongAnswers",wrongAnswers);

        // Same seeding as the correct counter: with no lifetime key, it starts from the count
        // before this answer.
        int wrongAnswersStatic= prefs.getInt("wrongAnswersStatic",wrongAnswers - 1);
        wrongAnswersStatic += 1;
        editor.putInt("wrongAnswersStatic",wrongAnswersStatic);

        editor.commit();
    }

    public int getAllWrongAnswer()
    {
        return prefs.getInt("wrongAnswers",0);
    }

    public int getAllWrongAnswerStatic() { return prefs.getInt("wrongAnswersStatic",0); }

    public void addCorrectExam()
    {
        // Exam counters have no lifetime twin; they only go up here and go back to 0 on reset.
        int correctExam =prefs.getInt("correctExam", 0);
        correctExam += 1;
        SharedPreferences.Editor editor =prefs.edit();
        editor.putInt("correctExam",correctExam);
        editor.commit();
    }

    public int getAllCorrectExams()
    {
        return prefs.getInt("correctExam", 0);
    }

    public void addFailedExam()
    {
        int failedExam =prefs.getInt("failedExam",0);
        failedExam += 1;
        SharedPreferences.Editor editor =prefs.edit();
        editor.putInt("failedExam",failedExam);
        editor.commit();
    }

    public int getAllFailedExams()
    {
        return prefs.getInt("failedExam",0);
    }

    public int getAllExams()
    {
        // Sum of passed and failed exams; StatisticsActivity checks it for 0 before dividing by
        // it.
        int failedExam = getAllFailedExams();
        int correctExam = getAllCorrectExams();

        return failedExam + correctExam;
    }

    public int getAllAnswers()
    {
        return getAllCorrectAnswers() + getAllWrongAnswer();
    }

    /**
     * Sum of the two lifetime counters, which resetAllStatistics leaves untouched.
     */
    public int getAllAnswersStatic() { return getAllCorectAnswersStatic() + getAllWrongAnswerStatic(); }

    public void resetAllStatistics()
    {
        // Zeros the four running counters only; the Static counters keep their values, and since
        // their keys now exist, later adds continue from them rather than reseeding. Example:
        // lifetime 10 correct, reset, then one correct answer gives running 1 and lifetime 11.
        SharedPreferences.Editor editor =prefs.edit();
        editor.putInt("correctAnswers",0);
        editor.putInt("wrongAnswers",0);
        editor.putInt("correctExam",0);
        editor.putInt("failedExam",0);
        editor.commit();
    }

    //-------------- STATISTICS SHARED PREFERENCE ---------------------END

    //-------------- TEST FRAG SAVED DATA SHARED PREFERENCE -----------START

    public void saveRemainedTime(long time, String category)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the category plus "_time"; category "B" uses "B_time".
        editor.putLong(category + "_time",time);
        editor.commit();
    }

    public long getRemainedTime(String category)
    {
        // Returns 0 when no time was saved, the same value resetSavedData writes.
        return prefs.getLong(category + "_time",0);
    }

    public void saveCorrectAnswers(int correctAnswers, String category)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(category + "_correct", correctAnswers);
        editor.commit();
    }

    public int getCorrectAnswers(String category)
    {
        return prefs.getInt(category + "_correct", 0);
    }

    public void saveWrongAnswers(int wrongAnswers, String category)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(category + "_wrong", wrongAnswers);
        editor.commit();
    }

    public int getWrongAnswers(String category)
    {
        return prefs.getInt(category + "_wrong", 0);
    }

    public void saveQuestionIds(String idsCode, String category)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the ids as one caller-encoded string; this class never parses it.
        editor.putString(category + "_qids", idsCode);
        editor.commit();
    }

    public String getQuestionIds(String category)
    {
        // An empty string means no ids are saved for this category.
        return prefs.getString(category + "_qids", "");
    }

    public void saveNumberOfQuestionsInCategory(int numberOfQuestions, String category)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(category + "_nrOfQuestions", numberOfQuestions);
        editor.commit();
    }

    public int getNumberOfQuestionsInCategory(String category)
    {
        return prefs.getInt(category + "_nrOfQuestions", 0);
    }

    public void resetSavedData(String category)
    {
        // Zeros the time and both scores and empties the id string in one commit; the category's
        // question count, start and end dates and alarm count are left as they are.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(category + "_time", 0);
        editor.putInt(category + "_correct", 0);
        editor.putInt(category + "_wrong", 0);
        editor.putString(category + "_qids","");
        editor.commit();
    }

    public void saveStartDateForCategory(String category, String date)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(category + "_start", date);
        editor.commit();
    }

    public String getStartDateForCategory(String category)
    {
        return prefs.getString(category + "_start","");
    }

    public void saveEndDateForCategory(String category, String date)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(category + "_end", date);
        editor.commit();
    }

    public String getEndDateForCategory(String category)
    {
        return prefs.getString(category + "_end","");
    }

    public void clearExamDte(String category)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Writes empty strings, so the getters read the same as for dates never saved.
        editor.putString(category + "_start", "");
        editor.putString(category + "_end", "");
        editor.commit();
    }

    public void saveAlarmCount(String category, int count)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(category + "_alarm", count);
        editor.commit();
    }

    public int getAlarmCount(String category)
    {
        // Defaults to 1, the same value Utils.clearAllPendingIntent stores when it cancels a
        // category's alarm.
        return prefs.getInt(category + "_alarm", 1);
    }

    //-------------- TEST FRAG SAVED DATA SHARED PREFERENCE -----------END

    public String getEmail(){ return prefs.getString("email", "");}

    public void saveEmail(String email)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", email);
        editor.commit();
    }

    public void saveUniqueId(String uniqueId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uniqueId",uniqueId);
        editor.commit();
    }

    public int getConsentStatus()
    {
        // Defaults to 0 when no status has been saved.
        return prefs.getInt("consentStatus", 0);
    }

    public void saveConsentStatus(int status)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("consentStatus", status);
        editor.commit();
    }


    public String getUniqueId()
    {
        return prefs.getString("uniqueId", "");
    }

}
