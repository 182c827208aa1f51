package pelrano.drpcivehun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by a category's exam reminder alarm; hands the category on to NotificationIntentService.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, NotificationIntentService.class);
        service.putExtra("ctg", intent.getStringExtra("ctg"));
        context.startService(service);
    }
}
