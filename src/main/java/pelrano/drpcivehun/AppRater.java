/*
 * Asks the user to rate the app every third counted launch, keeping a run counter and a rated flag
 * in the default SharedPreferences. app_launched must run first because it fills the static prefs
 * that the other methods read.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

public class AppRater {
    private static final String APP_TITLE = "DRPCIV chestionare Auto";
    private static final String APP_PNAME = "pelrano.drpcive";

    /**
     * Null until app_launched assigns it, so calling the helper methods earlier throws a
     * NullPointerException.
     */
    static SharedPreferences prefs;

    public static void app_launched(Activity activity) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Gives the stored count plus one, meaning the number of this launch.
        int chestionarStarts = GetNumberOfChestionarStarts();
        // Example: stored numRun 2 gives 3, and 3 % 3 is 0, so the dialog may show; stored 3 gives
        // 4, so it does not.
        boolean canShowRateDialog = ((chestionarStarts % 3) == 0) && chestionarStarts > 0;

        if (canShowRateDialog) {
            // Once dontshowagain is set, nothing in this branch runs, so numRun stops growing at
            // that multiple of three and the dialog never returns.
            if (!RaterWasShown()) {
                showRateDialog(activity, prefs.edit());
                // The counter advances after the dialog is shown, so the next launch counts 4 and
                // the dialog waits until 6.
                UpdateNumberOfChestionarStarts();
            }
        } else {
            UpdateNumberOfChestionarStarts();
        }

    }

    public static int GetNumberOfChestionarStarts() {
        return prefs.getInt("numRun", 0) + 1;
    }

    public static void UpdateNumberOfChestionarStarts() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("numRun", prefs.getInt("numRun", 0) + 1);
        // commit writes to storage synchronously, so the new count is already saved when this
        // returns.
        editor.commit();
    }

    public static boolean RaterWasShown() {
        return prefs.getBoolean("dontshowagain", false);
    }

    public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
        AlertDialog.Builder alertDialog;

        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.myDialog))
                .setTitle(activity.getResources().getString(R.string.app_name))
                .setMessage(activity.getResources().getString(R.string.rateText))
                .setPositiveButton(activity.getString(R.string.btnRate), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme opens the store app; when no app handles it,
                            // ActivityNotFoundException leads to the web store page below.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PNAME)));
                        }

                        // The flag is set only after the user presses the rate button.
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                });

        // Remind-later changes nothing, so the prompt comes back at the next multiple of three.
        alertDialog.setNeutralButton(activity.getString(R.string.btnRemindMeLater), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .setCancelable(false)
                .show();
    }
}
