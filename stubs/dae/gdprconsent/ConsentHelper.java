/*
 * Stand-in for the GDPR consent library's ConsentHelper, written from the app's calls. It keeps
 * the answers in their own SharedPreferences, asks for them on ConsentScreenActivity, and answers
 * hasConsent from the answers last loaded or given.
 */
package dae.gdprconsent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConsentHelper {
    static final String PREFS = "gdprconsent";
    private static final Map<String, Boolean> answers = new HashMap<>();

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the stored answers, so that hasConsent answers from them. */
    public static void populate(Activity activity) {
        synchronized (answers) {
            answers.clear();
            for (Map.Entry<String, ?> entry : prefs(activity).getAll().entrySet()) {
                answers.put(entry.getKey(), (Boolean) entry.getValue());
            }
        }
    }

    public static boolean hasConsent(String key) {
        synchronized (answers) {
            return Boolean.TRUE.equals(answers.get(key));
        }
    }

    /** True where a request has no answer yet, or is required and was declined. */
    public static boolean hasNewOrRequired(Activity activity, ArrayList<ConsentRequest> requests) {
        populate(activity);
        return !newOrRequired(requests).isEmpty();
    }

    private static ArrayList<ConsentRequest> newOrRequired(ArrayList<ConsentRequest> requests) {
        ArrayList<ConsentRequest> result = new ArrayList<>();
        synchronized (answers) {
            for (ConsentRequest request : requests) {
                Boolean answer = answers.get(request.key);
                if (answer == null || (request.required && !answer)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    public static void showGdprOnlyNew(Activity activity, int requestCode, ArrayList<ConsentRequest> requests) {
        populate(activity);
        showGdpr(activity, requestCode, newOrRequired(requests));
    }

    public static void showGdpr(Activity activity, int requestCode, ArrayList<ConsentRequest> requests) {
        Intent intent = new Intent(activity, ConsentScreenActivity.class);
        intent.putExtra(ConsentScreenActivity.EXTRA_REQUESTS, requests);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Stores the answers; true where any of them is new or differs from the stored one. */
    static boolean save(Context context, Map<String, Boolean> given) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        synchronized (answers) {
            for (Map.Entry<String, Boolean> entry : given.entrySet()) {
                changed |= !prefs.contains(entry.getKey()) || prefs.getBoolean(entry.getKey(), false) != entry.getValue();
                editor.putBoolean(entry.getKey(), entry.getValue());
                answers.put(entry.getKey(), entry.getValue());
            }
        }
        editor.commit();
        return changed;
    }
}
