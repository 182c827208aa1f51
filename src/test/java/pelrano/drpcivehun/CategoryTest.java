/*
 * Drives ChooseCategoryActivity under Robolectric. The tests cover category details and quiz
 * extras, the expand and collapse arrows, the round buttons, and the banner retry. They also cover
 * the exam-date flow: a date picker and then a time picker store the date, show the days left and
 * schedule a repeating alarm. Firing that alarm runs NotificationReceiver's hand-off into
 * NotificationIntentService by hand. The tests then check notifications, alarm cleanup, the stored
 * alarm count and a clock-change case.
 */
package pelrano.drpcivehun;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryTest extends AppCase {

    /**
     * A fresh activity each time, so it reads current preferences. Tests call it again after
     * writing preferences to see the screen as a reopen would show it.
     */
    static ChooseCategoryActivity chooser() {
        return Robolectric.buildActivity(ChooseCategoryActivity.class).setup().get();
    }

    @Test
    public void eachCategoryShowsItsDetailsAndGivesTheQuizItsLimits() {
        ChooseCategoryActivity chooser = chooser();
        // Category B is the selection when the screen opens.
        assertEquals(chooser.getString(R.string.infoCategoryB), chooser.tvHeader.getText().toString());
        chooser.tvE.performClick();
        assertEquals(chooser.getString(R.string.infoCategoryE), chooser.tvHeader.getText().toString());
        assertEquals("15 perc, legfeljebb 2 hiba.\nPótkocsi vontatására jogosít.", chooser.tvInfo.getText().toString().trim());
        chooser.lnStart.performClick();
        Intent quiz = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ChestionarActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("E", quiz.getStringExtra("category"));
        // The text allows 15 minutes, and 15 × 60 = 900, so the interval extra is in seconds. The
        // maxMistakes extra of 3 is one more than the 2 mistakes the text allows.
        assertEquals(900, quiz.getIntExtra("interval", 0));
        assertEquals(3, quiz.getIntExtra("maxMistakes", 0));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theArrowsExpandAndCollapseTheDetails() {
        ChooseCategoryActivity chooser = chooser();
        chooser.categoryMenu.performClick();
        // The looper must run for a while before the views settle; the collapse below is given 600
        // ms rather than 200.
        idleFor(200);
        assertEquals(View.VISIBLE, chooser.tvInfo.getVisibility());
        assertEquals(View.GONE, chooser.ivMore.getVisibility());
        chooser.ivLess.performClick();
        idleFor(600);
        assertEquals(View.GONE, chooser.tvInfo.getVisibility());
        assertEquals(View.VISIBLE, chooser.ivMore.getVisibility());
    }

    @Test
    public void theRoundButtonsOpenAboutSettingsAndStatisticsUnlessTurnedOff() {
        ChooseCategoryActivity chooser = chooser();
        chooser.tvInfoCircle.performClick();
        assertEquals(AboutActivity.class.getName(), MenuTest.started(chooser));
        chooser.tvStatisticsCircle.performClick();
        assertEquals(StatisticsActivity.class.getName(), MenuTest.started(chooser));
        chooser.tvSettingsCircle.performClick();
        assertEquals(SettingsActivity.class.getName(), MenuTest.started(chooser));

        // After statistics is turned off, a rebuilt screen has removed the statistics circle from
        // its parent rather than just hiding it.
        PreferenceManager.getDefaultSharedPreferences(chooser).edit().putBoolean("statistics", false).commit();
        assertNull(chooser().tvStatisticsCircle.getParent());
    }

    @Test
    public void theBannerIsRetriedAsABannerWhenNotFilled() {
        // Only created, not resumed. Within 100 ms of looper time the banner's first view is
        // replaced by a new one, and the child count stays at 1, so the retry swaps it rather than
        // adding another.
        ChooseCategoryActivity chooser = Robolectric.buildActivity(ChooseCategoryActivity.class).create().get();
        LinearLayout ads = chooser.findViewById(R.id.adViewMain);
        View first = ads.getChildAt(0);
        idleFor(100);
        assertEquals(1, ads.getChildCount());
        assertNotSame(first, ads.getChildAt(0));
    }

    @Test
    public void anExamDateSetsDailyRemindersFromThreeDaysBefore() {
        ChooseCategoryActivity chooser = chooser();
        // Clicking the progress view opens a date picker; accepting it opens a time picker.
        chooser.progress1.performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        Calendar exam = Calendar.getInstance();
        exam.add(Calendar.DAY_OF_MONTH, 10);
        date.updateDate(exam.get(Calendar.YEAR), exam.get(Calendar.MONTH), exam.get(Calendar.DAY_OF_MONTH));
        click(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(18, 0);
        click(time, DialogInterface.BUTTON_POSITIVE);

        SharedPreference prefs = new SharedPreference(chooser);
        // The date is stored as year-month-day with a 1-based month and no zero padding, so month
        // index 2 and day 7 are stored as "…-3-7".
        assertEquals(exam.get(Calendar.YEAR) + "-" + (exam.get(Calendar.MONTH) + 1) + "-" + exam.get(Calendar.DAY_OF_MONTH), prefs.getEndDateForCategory("B"));
        assertEquals("Még 10 nap a vizsgáig", chooser.tv_progress.getText().toString());
        AlarmManager alarms = (AlarmManager) chooser.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(86400000, reminder.interval);
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.type);
        exam.set(Calendar.HOUR_OF_DAY, 18);
        exam.set(Calendar.MINUTE, 0);
        exam.set(Calendar.SECOND, 0);
        // The first alarm is due at 18:00 three days before the exam, plus 3 seconds, compared to
        // the whole second. For an exam 10 days out, it fires 7 days from now and then every
        // 86,400,000 ms.
        assertEquals(exam.getTimeInMillis() / 1000 - 3 * 86400 + 3, reminder.triggerAtTime / 1000);

        NotificationManager notifications = (NotificationManager) chooser.getSystemService(Context.NOTIFICATION_SERVICE);
        // Four firings in a row: days 1 to 3 each post one notification, and the fourth posts
        // none. Afterwards no alarm is scheduled and the stored count reads 1 again.
        for (int day = 1; day <= 4; day++) {
            // Cleared each round so the count covers only this firing's notification.
            notifications.cancelAll();
            shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
            idleFor(10);
            Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("B", handed.getStringExtra("ctg"));
            // Robolectric records started services without running them, so onHandleIntent is
            // called directly with the handed intent.
            Robolectric.buildIntentService(NotificationIntentService.class, handed).create().get().onHandleIntent(handed);
            assertEquals(day <= 3 ? 1 : 0, shadowOf(notifications).getAllNotifications().size());
            if (day == 1) {
                Notification shown = shadowOf(notifications).getAllNotifications().get(0);
                // The clock is not moved between firings, so the text still counts the 10 days
                // left from now.
                assertEquals("Még 10 nap van hátra a(z) B kategóriás vizsgáig. Gyakoroljon ma is!", shadowOf(shown).getContentText().toString());
            }
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(1, prefs.getAlarmCount("B"));
    }

    @Test
    public void againTheDateCanBeChangedOrCleared() {
        ChooseCategoryActivity chooser = chooser();
        // A second pick replaces the first: 10 days, then 5, and the text follows each.
        for (int days : new int[]{10, 5}) {
            chooser.progress1.performClick();
            DatePickerDialog date = (DatePickerDialog) dialog();
            Calendar exam = Calendar.getInstance();
            exam.add(Calendar.DAY_OF_MONTH, days);
            date.updateDate(exam.get(Calendar.YEAR), exam.get(Calendar.MONTH), exam.get(Calendar.DAY_OF_MONTH));
            click(date, DialogInterface.BUTTON_POSITIVE);
            // The time picker is accepted with its preset time.
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals("Még " + days + " nap a vizsgáig", chooser.tv_progress.getText().toString());
        }
        // The count is set to 3 so the check below shows that clearing resets it to 1.
        new SharedPreference(chooser).saveAlarmCount("B", 3);
        chooser.progress1.performClick();
        // The neutral button clears the date: the stored value becomes "", the prompt returns and
        // no alarm is left.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", new SharedPreference(chooser).getEndDateForCategory("B"));
        assertEquals(chooser.getString(R.string.dateExam), chooser.tv_progress.getText().toString());
        assertTrue(shadowOf((AlarmManager) chooser.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(1, new SharedPreference(chooser).getAlarmCount("B"));
    }

    @Test
    public void aPassedExamDateClearsItsReminders() {
        ChooseCategoryActivity chooser = chooser();
        chooser.progress1.performClick();
        // Both pickers are accepted with their defaults, which schedules exactly one alarm.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        AlarmManager alarms = (AlarmManager) chooser.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        SharedPreference prefs = new SharedPreference(chooser);
        // A span from 10 days ago to yesterday, already passed.
        prefs.saveStartDateForCategory("B", day(-10));
        prefs.saveEndDateForCategory("B", day(-1));
        prefs.saveAlarmCount("B", 3);
        // A new screen that reads a passed end date shows the dateExam prompt, cancels the alarm
        // and resets the count to 1.
        assertEquals(chooser.getString(R.string.dateExam), chooser().tv_progress.getText().toString());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(1, prefs.getAlarmCount("B"));
    }

    /** The date so many days from today, as the app stores it. */
    static String day(int fromToday) {
        // Uses the same format the app stores, matching the expected string built near the top of
        // the date test.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, fromToday);
        return date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void aDatelessPromptAfterAnAlmostPassedSpanIsInTheLayoutsColour() {
        SharedPreference prefs = new SharedPreference(RuntimeEnvironment.getApplication());
        // E's span runs from 9 days ago to tomorrow, so 9 of its 10 days are gone.
        prefs.saveStartDateForCategory("E", day(-9));
        prefs.saveEndDateForCategory("E", day(1));
        ChooseCategoryActivity chooser = chooser();
        chooser.tvE.performClick();
        assertEquals(chooser.getResources().getColor(R.color.timerWhite), chooser.tv_progress.getCurrentTextColor());
        // Switching to B, which has no date, must put the prompt back in introSubTextColor instead
        // of keeping E's timerWhite.
        chooser.tvB.performClick();
        assertEquals(chooser.getResources().getColor(R.color.introSubTextColor), chooser.tv_progress.getCurrentTextColor());
    }

    @Test
    public void theDaysLeftAreWholeAcrossAClockChange() {
        // The default zone is saved here and restored in the finally block, so later tests run in
        // the usual zone.
        TimeZone zone = TimeZone.getDefault();
        Calendar forward = Calendar.getInstance();
        forward.add(Calendar.DAY_OF_MONTH, 5);
        Calendar back = Calendar.getInstance();
        back.add(Calendar.DAY_OF_MONTH, -1);
        // Clocks go an hour forward five days from now, as Budapest's do in spring.
        TimeZone.setDefault(new SimpleTimeZone(3600000, "Spring", forward.get(Calendar.MONTH), forward.get(Calendar.DAY_OF_MONTH), 0, 7200000,
                back.get(Calendar.MONTH), back.get(Calendar.DAY_OF_MONTH), 0, 7200000));
        // The 10-day span contains a 23-hour day. A count that divided the millisecond gap by
        // 86,400,000 and truncated would give 9, so both the screen and the notification must
        // still say 10.
        try {
            SharedPreference prefs = new SharedPreference(RuntimeEnvironment.getApplication());
            prefs.saveStartDateForCategory("B", day(0));
            prefs.saveEndDateForCategory("B", day(10));
            assertEquals("Még 10 nap a vizsgáig", chooser().tv_progress.getText().toString());
            // Carries only the ctg extra, the same one NotificationReceiver passes on.
            Intent alarm = new Intent().putExtra("ctg", "B");
            Robolectric.buildIntentService(NotificationIntentService.class, alarm).create().get().onHandleIntent(alarm);
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Még 10 nap van hátra a(z) B kategóriás vizsgáig. Gyakoroljon ma is!", shadowOf(shown).getContentText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
