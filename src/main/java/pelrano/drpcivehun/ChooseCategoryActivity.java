/*
 * Runs the category selection screen of a driving test practice quiz. Each category button stores
 * a category key, an interval value and a mistake limit in fields, which the start button passes
 * as extras to ChestionarActivity. The same key selects the exam countdown that
 * setPercentageProgressbar reads from SharedPreference. Tapping the progress bar opens a date
 * picker, then a time picker. Together they save the exam dates and schedule a daily broadcast to
 * NotificationReceiver, cleared again by the neutral button or once the exam day has passed.
 */
package pelrano.drpcivehun;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import at.markushi.ui.CircleButton;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dae.gdprconsent.ConsentHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * The selected category is held in three fields that change together (categorySelected, interval,
 * maxMistakes), and every button handler sets all three before refreshing the countdown.
 */
public class ChooseCategoryActivity extends AppCompatActivity {

    /**
     * Holds the per-category start and end dates that the countdown, the date dialog and the reset
     * button all read and write.
     */
    SharedPreference prefs;
    CircleButton tvA, tvB, tvC, tvD, tvE;
    LinearLayout lnStart, categoryMenu;
    /**
     * Key of the selected category: one of "A" to "E" or "redobandire". It keys the stored dates
     * and the alarm request code.
     */
    String categorySelected = "";
    /**
     * Sent unchanged as the "interval" extra. Each category sets its own value: 1200 for A and
     * redobandire, 1800 for B, C and D, and 900 for E.
     */
    int interval = 0;
    /**
     * Sent as the "maxMistakes" extra. The default B selection in onCreate does not set it, so B's
     * 5 at startup comes from this initializer.
     */
    int maxMistakes = 5;
    TextView tvHeader, tvInfo, tv_progress;
    ImageView ivMore, ivLess;
    CircleButton tvInfoCircle, tvSettingsCircle, tvStatisticsCircle, tvRedobandire;
    RoundCornerProgressBar progress1;
    /**
     * Stays null when analytics consent is missing; only onCreate uses it.
     */
    private Tracker mTracker;


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category);

        // Screen views are sent only after the user has granted the ANALYTICS consent.
        if (ConsentHelper.hasConsent("ANALYTICS")) {
            // Analytics
            mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("Screen : ChooseCategoryActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        //Mobile Ad
        AdsManager adController = new AdsManager(this);
        LinearLayout adView = findViewById(R.id.adViewMain);
        String adID = getString(R.string.mainBottom);
        adController.ShowMobileAd(adView, adID);

        prefs = new SharedPreference(this);
        Boolean showStatistics = prefs.showStatistics();

        tvA = findViewById(R.id.tvA);
        tvB = findViewById(R.id.tvB);
        tvC = findViewById(R.id.tvC);
        tvD = findViewById(R.id.tvD);
        tvE = findViewById(R.id.tvE);
        tvInfo = findViewById(R.id.tvInfo);
        tvInfoCircle = findViewById(R.id.tvInfoCircle);
        tvSettingsCircle = findViewById(R.id.tvSettingsCircle);
        tvStatisticsCircle = findViewById(R.id.tvStatisticsCircle);
        tvRedobandire = findViewById(R.id.tvRedobandire);



        lnStart = findViewById(R.id.lnStart);
        ivMore = findViewById(R.id.ivMore);
        ivLess = findViewById(R.id.ivLess);
        tvHeader = findViewById(R.id.tvHeader);
        categoryMenu = findViewById(R.id.categoryMenu);
        tv_progress = findViewById(R.id.tv_progress);

        progress1 = findViewById(R.id.progress1);
        progress1.setMax(100);

        // Category B is preselected on launch: its button is highlighted, its text is shown and
        // its countdown is loaded before any tap.
        ClearAllBackgrounds();
        categorySelected = "B";
        categoryButtonClicked(tvB, getString(R.string.infoCategoryB), getString(R.string.detailsB));

        setPercentageProgressbar(categorySelected);

        interval = 1800;
        // Flips the collapse arrow so it points the other way from the expand arrow.
        ivLess.setRotation(180);



        tvA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                 // Each category handler highlights its button and then refreshes the countdown
                 // for the new key, so the bar always shows the selected category's exam.
                 categoryButtonClicked(tvA, getString(R.string.infoCategoryA), getString(R.string.detailsA));
                 categorySelected = "A";
                 interval = 1200;
                 maxMistakes = 4;

                setPercentageProgressbar(categorySelected);
            }
        });


        tvB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                categoryButtonClicked(tvB, getString(R.string.infoCategoryB), getString(R.string.detailsB));
                categorySelected = "B";
                interval = 1800;
                maxMistakes = 5;

                setPercentageProgressbar(categorySelected);
            }
        });

        tvC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                categoryButtonClicked(tvC, getString(R.string.infoCategoryC), getString(R.string.detailsC));
                categorySelected = "C";
                interval = 1800;
                maxMistakes = 5;

                setPercentageProgressbar(categorySelected);
            }
        });

        tvD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                categoryButtonClicked(tvD, getString(R.string.infoCategoryD), getString(R.string.detailsD));
                categorySelected = "D";
                interval = 1800;
                maxMistakes = 5;

                setPercentageProgressbar(categorySelected);
            }
        });

        tvE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                categoryButtonClicked(tvE, getString(R.string.infoCategoryE), getString(R.string.detailsE));
                categorySelected = "E";
                interval = 900;
                maxMistakes = 3;

                setPercentageProgressbar(categorySelected);
            }
        });

        tvRedobandire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Re-acquiring the licence is handled as a sixth category with its own stored
                // dates and alarm under the key "redobandire".
                categoryButtonClicked(tvRedobandire, getString(R.string.infoCategoryRedobandire), getString(R.string.redobandire));
                categorySelected = "redobandire";
                interval = 1200;
                maxMistakes = 3;

                setPercentageProgressbar(categorySelected);
            }
        });

        tvInfoCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        tvSettingsCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Settings finishes this screen, unlike the About screen. Leaving settings must
                // therefore start this activity again, and it reloads with B selected.
                Intent intent = new Intent(ChooseCategoryActivity.this, SettingsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // When statistics are turned off, the button is removed from its parent rather than
        // hidden, so it takes no space in the layout.
        if (showStatistics) {
            tvStatisticsCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    Intent intent = new Intent(ChooseCategoryActivity.this, StatisticsActivity.class);
                    startActivity(intent);
                }

            });
        } else {
            ViewManager mgr = (ViewManager) tvStatisticsCircle.getParent();
            mgr.removeView(tvStatisticsCircle);
        }

        lnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable. Both branches apply the same 15-pixel padding.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    lnStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                    lnStart.setPadding(15, 15, 15, 15);
                } else {
                    lnStart.setBackground(getResources().getDrawable(R.drawable.button_background));
                    lnStart.setPadding(15, 15, 15, 15);
                }
                // The quiz gets the current category, interval and mistake limit. This screen then
                // finishes, so back from the quiz does not return to it.
                Intent intent = new Intent(getApplicationContext(), ChestionarActivity.class);
                intent.putExtra("category", categorySelected);
                intent.putExtra("interval", interval);
                intent.putExtra("maxMistakes", maxMistakes);
                startActivity(intent);
                finish();

            }
        });

        categoryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Expands the details: tvInfo fades to full opacity over 100 ms, then it is shown
                // and the expand arrow is swapped for the collapse arrow.
                tvInfo.animate()
                        .alpha(1f)
                        .setDuration(100)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                tvInfo.setVisibility(View.VISIBLE);
                                ivMore.setVisibility(View.GONE);
                                ivLess.setVisibility(View.VISIBLE);
                            }
                        }).start();

            }
        });

        ivLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Collapses the details: a slower 500 ms fade out, after which tvInfo is removed
                // from the layout and only the expand arrow remains.
                tvInfo.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                ivMore.setVisibility(View.VISIBLE);
                                tvInfo.setVisibility(View.GONE);
                                ivLess.setVisibility(View.GONE);
                            }
                        }).start();
                    }

        });

        progress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // showDialog hands back the same cached dialog after the first time, so the tag
                // that onDateSet left on its picker must be cleared, or a new date would be
                // ignored.
                if (date_picker != null) {
                    date_picker.setTag(null);
                }
                if (mTimePicker != null) {
                 mTimePicker = new TimePickerDialog(ChooseCategoryActivity.this, null, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
                }
           showDialog(DATE_DIALOG_ID);
            }
        });
    }

    /**
     * Fills the countdown for a category. The text shows the days left, and the bar shows the
     * share of the span from saved start to exam that has passed. For example, if 0.7 of that span
     * has elapsed, the bar shows 70 and the text turns white.
     */
    public void setPercentageProgressbar (String category) {
        // The colour is reset first, because the bar may be refreshed after another category had
        // turned the text white.
        tv_progress.setTextColor(getResources().getColor(R.color.introSubTextColor));
        // No saved start date means no exam is set: the bar is emptied and the text prompts the
        // user to pick a date.
        if (TextUtils.isEmpty(prefs.getStartDateForCategory(category))) {
            progress1.setProgress(0);
            tv_progress.setText(getText(R.string.dateExam));

        } else {
            try {
                Date startDate = new Utils().getDateFromString(prefs.getStartDateForCategory(category));
                Date currentDate = new Utils().getCurrentDate();
                Date endDate = new Utils().getDateFromString(prefs.getEndDateForCategory(category));

                // Once the exam day has passed, the stored dates, the alarm and its count are
                // cleared. The recursive call then finds an empty start date and shows the empty
                // state, so it recurses at most once.
                if (currentDate.getTime() > endDate.getTime()) {
                    prefs.clearExamDte(category);
                    new Utils().clearAllPendingIntent(getApplicationContext(), category);
                    setPercentageProgressbar(category);
                } else {
                    // Days are rounded, as a span across a clock change is an hour off whole days.
                    tv_progress.setText(getString(R.string.nrDays).replace("#", String.valueOf(Math.round(new Utils().getDifference(currentDate, endDate)))));
                    progress1.setMax(100);
                    progress1.setProgress(Math.round((new Utils().getDifference(startDate, currentDate) / new Utils().getDifference(startDate, endDate)) * 100));
                    // Above 60 the text turns white, where the filled bar reaches it; every other
                    // state keeps the colour set at the top.
                    if (progress1.getProgress() > 60) {
                        tv_progress.setTextColor(getResources().getColor(R.color.timerWhite));
                    }
                }

            } catch (ParseException e ) {
                // do nothing
            }
        }
    }

    /**
     * Resets all six category buttons to the unselected colour, so that only the button
     * highlighted afterwards stands out.
     */
    public void ClearAllBackgrounds () {
        tvA.setColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        tvB.setColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        tvC.setColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        tvD.setColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        tvE.setColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        tvRedobandire.setColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
    }

    @Override public void onBackPressed () {
        this.finish();
    }

    /**
     * The details are HTML, so the markup shows as formatting in tvInfo.
     */
    public void categoryButtonClicked (CircleButton button, String header, String details) {

        // Clearing every button first keeps exactly one category highlighted.
        ClearAllBackgrounds();
        button.setColor(ContextCompat.getColor(getApplicationContext(), R.color.categorySelectedBlue));
        Spanned spanned = Html.fromHtml(details);
        tvInfo.setText(spanned);
        tvHeader.setText(header);
    }

    //date
    static final int DATE_DIALOG_ID = 100;
    static final int TIME_DIALOG_ID = 101;
    /**
     * Saves the picked exam date for the selected category and then asks for a reminder time.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet (DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The tag makes the body run once per showing of the dialog. Later calls are ignored
            // until a tap on the progress bar clears the tag.
            if (view.getTag()  == null) {
                view.setTag("TAGGED");
                year = selectedYear;
                // The picker's month is zero-based, but dates are stored one-based and unpadded as
                // year-month-day. Month index 2 is stored as 3.
                month = selectedMonth + 1;
                day = selectedDay;

// delete old scheduled notifications when the exam date changes
                if (!TextUtils.isEmpty(prefs.getEndDateForCategory(categorySelected))) {
                    // Stored and picked dates are compared as strings in the same unpadded format.
                    // Only a different date cancels the category's existing alarm.
                    if (!prefs.getEndDateForCategory(categorySelected).equals(year + "-" + month + "-" + day)) {
                        new Utils().clearAllPendingIntent(getApplicationContext(), categorySelected);
                    }
                }

                // Today becomes the start of the countdown, so picking a new date restarts the bar
                // from zero.
                prefs.saveStartDateForCategory(categorySelected, Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                prefs.saveEndDateForCategory(categorySelected, year + "-" + month + "-" + day);
                setPercentageProgressbar(categorySelected);
                // The month is converted back to zero-based because setNotificationTime passes it
                // straight to Calendar.set.
                setNotificationTime(year, month - 1, day);
            }
        }
    };

    private DatePicker date_picker;

    /**
     * Loads the layout's date_picker and sets year, month and day to today with a zero-based
     * month. The date dialog then opens on these values.
     */
    public void initDatePicker () {
        date_picker = findViewById(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        date_picker.init(year, month, day, null);
    }

    /**
     * Only the date dialog is built here. Any other id gets null. The Activity calls this once per
     * id and keeps the result for later showDialog calls.
     */
    @Override protected Dialog onCreateDialog (int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                initDatePicker();
                DatePickerDialog dpd = new DatePickerDialog(this, datePickerListener, year, month, day);
                // onDateSet tags this dialog's picker, so this is the one whose tag a tap on the
                // progress bar clears.
                date_picker = dpd.getDatePicker();
                // Days before today cannot be chosen.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() -1000);

                dpd.setTitle(getString(R.string.datePickerTitle));
                // Setting Positive "Yes" Button
                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "Kiválasztom", dpd);
                // Setting Negative "NO" Button
                dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Mégsem", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the stored dates and alarm stay unchanged.
                    public void onClick (DialogInterface dialog, int which) {
                    }
                    });
                // Back and outside taps are ignored, so the dialog closes only through one of its
                // three buttons.
                dpd.setCancelable(false);
                dpd.setButton(DialogInterface.BUTTON_NEUTRAL, "Újra", new DialogInterface.OnClickListener() {
                        public void onClick (DialogInterface dialog, int which) {
                            // The neutral button removes this category's exam date, its alarm
                            // and its count, and resets the bar.
                            prefs.clearExamDte(categorySelected);
                            new Utils().clearAllPendingIntent(getApplicationContext(), categorySelected);
                            setPercentageProgressbar(categorySelected);
                        }
                    } );
                return dpd;
        }
        return null;
    }

    /**
     * The time dialog built in setNotificationTime. A tap on the progress bar replaces it if it
     * exists.
     */
    TimePickerDialog mTimePicker = null;

    /**
     * Shared by initDatePicker and onDateSet. month is zero-based after the former and one-based
     * after the latter.
     */
    int year, month;
    int day;

    /**
     * Logs the given epoch time as local date and time with a zero-based month. It is used only to
     * trace the alarm start.
     */
    public void GetTime (long milliseconds) {
        //log the given time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        int nYear       = calendar.get(Calendar.YEAR);
        int nMonth      = calendar.get(Calendar.MONTH);
        int nDay        = calendar.get(Calendar.DAY_OF_MONTH);
        int nHour       = calendar.get(Calendar.HOUR_OF_DAY);
        int nMinute     = calendar.get(Calendar.MINUTE);
        int nSecond     = calendar.get(Calendar.SECOND);

        Log.d("here", (String.valueOf(nYear) + "-" + String.valueOf(nMonth) + "-" + String.valueOf(nDay) + ", " + String.valueOf(nHour) + ":" + String.valueOf(nMinute) + ":" + String.valueOf(nSecond)));
    }

    /**
     * pickedMonth must be zero-based. The time dialog opens on the current hour and minute in
     * 24-hour format.
     */
    public void setNotificationTime(int pickedYear, int pickedMonth, int pickedDay) {
        int nHour, nMinute;
        Calendar calendar = Calendar.getInstance();

        nHour = calendar.get(Calendar.HOUR_OF_DAY);
        nMinute = calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener mTimeSetListner = new TimePickerDialog.OnTimeSetListener()
        {
            public void onTimeSet (TimePicker view, int nH, int nM) {
                // Same once-only guard as the date listener, using a separate tag on the time
                // picker.
                if (view.getTag()  == null) {
                    view.setTag("TAGGEDD");

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(pickedYear, pickedMonth, pickedDay, nH, nM, 0);
                    // The first reminder is placed three days before the exam, at the chosen hour
                    // and minute plus 3 seconds. A 09:00 choice gives 09:00:03 three days earlier.
                    long nMillisecond = calendar.getTimeInMillis() - (3 * AlarmManager.INTERVAL_DAY) + 3000;

                    // show selected DateTime for start Date
                    GetTime(nMillisecond);

                    Calendar calendar2 = Calendar.getInstance();
                    long currentTimeMs = calendar2.getTimeInMillis();
                    long timeUntilFirstAlarm = nMillisecond - currentTimeMs;
                    // A start in the past moves forward one day at a time until it is in the
                    // future. With the exam one day away, the 3-day-early start moves ahead twice
                    // and lands on tomorrow at the chosen time.
                    while (timeUntilFirstAlarm < 0) {
                        // if start time is earlier than current time
                        nMillisecond += AlarmManager.INTERVAL_DAY;
                        calendar2 = Calendar.getInstance();
                        currentTimeMs = calendar2.getTimeInMillis();
                        timeUntilFirstAlarm = nMillisecond - currentTimeMs;

                        // show selected DateTime for final start Date
                        GetTime(nMillisecond);
                    }
// multiple Notification's from stating Day
                    if (timeUntilFirstAlarm > 0) {

                        Intent intent = new Intent(getApplicationContext(), NotificationReceiver.class);
                        // The category is read when the time is set and sent to the receiver as
                        // "ctg".
                        intent.putExtra("ctg", categorySelected);
                        // The request code is derived from the category, so each category has one
                        // alarm slot. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), new Utils().getIdForCategory(categorySelected), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Repeats daily with no end. The alarm stops only when
                        // clearAllPendingIntent runs, after the exam passes or on a reset.
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nMillisecond, AlarmManager.INTERVAL_DAY, pendingIntent);
                    }
                }
            }
        };

        mTimePicker = new TimePickerDialog(ChooseCategoryActivity.this, mTimeSetListner, nHour, nMinute, true);

        mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Cancelling here leaves the exam dates already saved by onDateSet in place and schedules
        // no reminder.
        mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        TextView title = new TextView(getApplicationContext());
        title.setText(getString(R.string.notificationText));
        title.setGravity(Gravity.CENTER);
        mTimePicker.setCustomTitle(title);

        // As with the date dialog, the time dialog closes only through its buttons.
        mTimePicker.setCancelable(false);
        mTimePicker.show();
    }

}
