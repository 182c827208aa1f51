/*
 * Answers two connectivity questions. isConnected asks the system's ConnectivityManager whether an
 * active network is up, which WebServiceReader.isNetworkAvailable relies on. hasInternetAccess
 * makes a real HTTP request to apiURL, stores the result in
 * ChestionarActivity.hasInternetConnection, and on failure shows a dialog on the UI thread. The
 * dialog cannot be cancelled and shows the noInternetText message.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Whether the device has a network, and whether the app's server answers over it.
 */
public class Connectivity {

    /**
     * Only says whether a link is up, not whether the app's server can be reached over it. With no
     * active network, or a disconnected one, the result is false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can yield null, so a missing manager is treated like having no active
        // network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Blocks on the network, so it runs off the UI thread. Keeps the outcome in
     * ChestionarActivity.hasInternetConnection; an unreachable server shows the no-internet dialog.
     */
    public static void hasInternetAccess(final Activity activity, Context context) {
        boolean reached;
        try {
            // Any exception from here to disconnect counts as unreachable: a malformed apiURL, a
            // refused connection or a timeout.
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.apiURL)).openConnection();
            // Each limit is 3000 ms, so the calling thread waits at most about 6 seconds: up to 3
            // s to connect, then up to 3 s for the reply.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // getResponseCode returns -1 when the reply is not valid HTTP. Any real status,
            // including 404 or 500, counts as reached, so this tests reachability, not a healthy
            // API.
            reached = connection.getResponseCode() > 0;
            connection.disconnect();
        } catch (Exception e) {
            reached = false;
        }
        // Stored before the dialog is queued, so readers see the outcome whether or not a dialog
        // follows.
        ChestionarActivity.hasInternetConnection = reached;
        if (!reached) {
            // The check runs off the UI thread, so building and showing the dialog is posted to
            // the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                            .setTitle(activity.getString(R.string.attentionText))
                            .setMessage(activity.getString(R.string.noInternetText))
                            .setPositiveButton(activity.getString(R.string.okText), new DialogInterface.OnClickListener() {
                                // OK only closes the dialog. Because setCancelable(false) is set,
                                // this button is the only way to close it.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            });
        }
    }
}
