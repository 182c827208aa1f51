/*
 * Background handler for per-category reminder alarms. Each delivered intent carries a category in
 * the ctg extra. onHandleIntent keeps a per-category counter in SharedPreference and either shows
 * a reminder or, once the limit is passed, cancels that category's alarm and resets the counter.
 * showNotification reads the category's stored end date and posts the remaining-days message only
 * when the computed difference is positive. The category's id from Utils serves as both the
 * notification id and the PendingIntent request code, so each category has one notification slot
 * that newer posts replace.
 */
package pelrano.drpcivehun;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

public class NotificationIntentService extends IntentService{

    final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String category = intent.getStringExtra("ctg");
        SharedPreference sp = new SharedPreference(getApplicationContext());
        //Show a limited number of reminders per category,
        //then cancel the alarm
        int alarmCount = sp.getAlarmCount(category);
        // Counts 1, 2 and 3 are raised to 2, 3 and 4, and each of those calls shows a notice; at 4
        // the alarm is cancelled and the counter reset to 1, so after a reset three more notices
        // fit before the next cancel.
        if(alarmCount <=3){
            alarmCount++;
            sp.saveAlarmCount(category,alarmCount);
            showNotification(intent);

        }else{
            clearAllPendingIntent(category);
        }

    }

    public void showNotification(Intent intent){
        try {
            SharedPreference sp = new SharedPreference(this);
            if(intent.hasExtra("ctg")){
                String category = intent.getStringExtra("ctg");
                if(!TextUtils.isEmpty(sp.getEndDateForCategory(category))){
                    Utils utils = new Utils();
                    // Only a positive difference between now and the stored end date posts a
                    // notice; otherwise nothing is shown or logged.
                    float difference = utils.getDifference(utils.getCurrentDate(),utils.getDateFromString(sp.getEndDateForCategory(category)));
                    if(difference > 0){
                        Notification.Builder notificationBuilder = new Notification.Builder(this);
                        notificationBuilder.setContentTitle(getString(R.string.app_name));
                        // Rounded to whole days, as a span across a clock change is an hour off.
                        notificationBuilder.setContentText(getString(R.string.nrDays2).replace("#days#",String.valueOf(Math.round(difference))).replace("#cateogry#",category));
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                        notificationBuilder.setLights(Color.CYAN, 1000, 2000);
                        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                        notificationBuilder.setSound(notificationSound);
                        notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(getString(R.string.nrDays2).replace("#days#",String.valueOf(Math.round(difference))).replace("#cateogry#",category)));
                        Intent resultIntent = new Intent(this, ChooseCategoryActivity.class);
                        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same request code
                        // and updates its extras, so repeated reminders for one category do not
                        // pile up separate intents.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, new Utils().getIdForCategory(category), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(resultPendingIntent);
                        Notification notification = notificationBuilder.build();
                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                        notificationManagerCompat.notify(new Utils().getIdForCategory(category),notification);
                    }

                }else{
                    Log.d("here","No end date");
                }
            }else{
                Log.d("here","No extra");
            }
        } catch (Exception e) {
            Log.d("here","Error");
        }
    }

    public void clearAllPendingIntent(String category){
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // For cancel to find the alarm, this intent must match the one it was scheduled with: same
        // receiver class and same request code; extras play no part in that match.
        Intent alarmIntent = new Intent(getApplicationContext(), NotificationReceiver.class);
        alarmIntent.putExtra("ctg",category);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), new Utils().getIdForCategory(category), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreference sp = new SharedPreference(getApplicationContext());
        // Reset before cancelling, so the counter starts fresh if the category is scheduled again.
        sp.saveAlarmCount(category,1);
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {

        }
    }
}
