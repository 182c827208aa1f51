/*
 * Helpers used across the app: parsing dates and measuring days between them, mapping a category
 * name to a numeric id, cancelling a category's reminder alarm, updating the security provider
 * through Google Play services, formatting a timer value, and building the list of consent
 * requests shown to the user. No method reads or writes fields, so any instance behaves the same.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import dae.gdprconsent.ConsentRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    public float getDifference(Date startDate, Date endDate)
    {
        // Days come as a fraction of the millisecond gap: 36 hours apart gives 129,600,000 /
        // 86,400,000 = 1.5; a start after the end gives a negative value.
        long diff = endDate.getTime() - startDate.getTime();
        return (float)(diff) / (1000 * 60 * 60 * 24);
    }

    public Date getDateFromString( String date) throws ParseException
    {
        // Parses in the default time zone, so the result is local midnight of that day; text that
        // does not match yyyy-MM-dd throws ParseException.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.parse(date);
    }

    public Date getCurrentDate() throws ParseException
    {
        // Month and day are not zero-padded, which the yyyy-MM-dd parser still accepts; the round
        // trip through text drops the time of day, giving today at local midnight.
        String currentDate = Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return getDateFromString(currentDate);
    }

    public int getIdForCategory(String categoryName)
    {
        // Unknown names, including other letter cases, map to 0; clearAllPendingIntent uses these
        // ids as PendingIntent request codes, keeping each category's alarm intent distinct.
        if(categoryName.equals("A"))
        {
            return 1;
        }
        else if(categoryName.equals("B"))
        {
            return 2;
        }
        else if(categoryName.equals("C"))
        {
            return 3;
        }
        else if(categoryName.equals("D"))
        {
            return 4;
        }
        else if(categoryName.equals("E"))
        {
            return 5;
        }
        else if(categoryName.equals("redobandire"))
        {
            return 6;
        }

        return 0;
    }

    public void clearAllPendingIntent(Context con, String category)
    {
        AlarmManager alarmManager = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);

        Intent broadcastIntent = new Intent(con, NotificationReceiver.class);
        broadcastIntent.putExtra("ctg",category);
        // The request code and the receiver class pick the alarm to cancel; intent extras are not
        // compared when PendingIntents are matched, so the "ctg" extra does not change which alarm
        // is found.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(con, new Utils().getIdForCategory(category), broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The stored alarm count goes back to its default of 1 before the alarm is cancelled.
        new SharedPreference(con).saveAlarmCount(category, 1);

        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {

        }
    }

    public void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            // Runs synchronously; if it returns without throwing, the provider is up to date.
            ProviderInstaller.installIfNeeded(callingActivity);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Creates the dialog that lets users install, update, or otherwise enable Google Play services.

            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0
            );
        } catch (GooglePlayServicesNotAvailableException e) {
            // This failure is only logged, so the method returns normally.
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    public String getTimeFromMilis(long milis)
    {
        // Output is minutes:seconds within the hour, since whole hours are subtracted and not
        // printed: 3,725,000 ms gives 3725 s, 1 hour, 125 s left, then "02:05". 125,000 ms also
        // gives "02:05".
        int seconds = (int) (milis / 1000);
        int hours = seconds / 3600;
        seconds = seconds - hours * 60 * 60;

        int minutes = seconds / 60;
        seconds = seconds - minutes * 60;

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    public ArrayList<ConsentRequest> GetConsentList()
    {
        ArrayList<ConsentRequest> res = new ArrayList<>();

        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd");
        // Today's date, with the month as an abbreviated name in the default locale, is stamped on
        // every request below.
        String currentDateStr = simpleDateFormat.format(currentTime);

        ConsentRequest ageConsentRequest = new ConsentRequest(
                "AGE_16",
                false,
                false,
                true,
                currentDateStr,
                "Ön elmúlt 16 éves?",
                "Kor",
                "https://gdpr-info.eu/art-8-gdpr/",
                "16 évnél idősebbnek kell lennie ahhoz, hogy használhassa ezt az alkalmazást",
                "Az európai szabályzat szerint (GDPR) 16 évnél idősebbnek kell lennie ahhoz, hogy használhassa ezt az alkalmazást"
        );

        // The list order is age, basic app, analytics, ads; the first two requests pass true as
        // the fourth argument and the last two pass false.
        res.add(ageConsentRequest);

        ConsentRequest basicFunctionsConsentRequest = new ConsentRequest(
                "BASIC_APP",
                false,
                false,
                true,
                currentDateStr,
                "Alap funkciók",
                "Alkalmazás",
                "https://www.quizapp.example/myprivacypolicy.html",
                "Egy egyedi azonosítót tárolunk a szervereinken, valamint az Ön email cimét ha megadta.",
                "Az alkalmazás működéséhez szükséges infromációk."
        );

        res.add(basicFunctionsConsentRequest);

        ConsentRequest googleAnalyticsConsentRequest = new ConsentRequest(
                "ANALYTICS",
                false,
                false,
                false,
                currentDateStr,
                "Statisztikák",
                "Statisztikák",
                "https://privacy.google.com/businesses/compliance/",
                "Ideiglenesen tárolt adatok, statisztikák begyűjtésére",
                "A Google ideiglenesen tárolja az adatokat, amit az alkalmazás olyan statisztikák létrehozására használja, amelyek segítenek nekünk kellemes élményt nyújtani az alkalmazás használatakor."
        );

        res.add(googleAnalyticsConsentRequest);

        ConsentRequest googleAdMobConsentRequest = new ConsentRequest(
                "ADMOB",
                false,
                false,
                false,
                currentDateStr,
                "Testre szabott reklámok?",
                "Reklámok",
                "https://policies.google.com/privacy?hl=en&gl=US",
                "Az Admob ideiglenes adtokat használ fel, hogy Önnek testre szabott reklámokat tudjon nyújtani.",
                "Az adatok törlődnek az alkalmazás bezártával"
        );

        res.add(googleAdMobConsentRequest);

        // A new list is built on each call, so callers may change it freely.
        return res;
    }
}
