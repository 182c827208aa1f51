/*
 * Preference screen whose one changing item is an email entry. onCreate loads the preferences and
 * hides the email item when the default preferences already hold an email. When a unique id and an
 * email are both stored through SharedPreference, it asks the API whether that address is
 * confirmed and brings the item back only for a "not confirmed" status; when either is missing, it
 * shows the item at once. Tapping the item opens a dialog that checks the two typed addresses,
 * saves the address and sends it for validation. The from argument, read in onCreateView, decides
 * where the screen goes after that request returns.
 */
package pelrano.drpcivehun;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsScreen extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    Preference editTextPreference;
    String from = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_screen);
        // Must run before showEmailPreference, because it fills editTextPreference, which
        // showEmailPreference adds back.
        hideEmailPreference();
        if (!TextUtils.isEmpty(new SharedPreference(getActivity()).getUniqueId()) && !TextUtils.isEmpty(new SharedPreference(getActivity()).getEmail())) {
            checkIfEmailConfirmed(new SharedPreference(getActivity()).getEmail());
        } else {
            showEmailPreference();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Set only when SettingsActivity was started with a from extra; otherwise from stays
            // empty.
            from = getArguments().getString("from");
        }
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    public void hideEmailPreference() {
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        editTextPreference = findPreference("email");
        String email = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("email", null);
        // Any stored value, even an empty string, removes the item; only a missing key keeps it.
        if (email != null) {
            preferenceScreen.removePreference(editTextPreference);
        }
    }

    public void showEmailPreference() {
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        // Adds back the Preference object found in hideEmailPreference and attaches the click
        // handler that opens the email dialog; returning true marks the click as handled.
        preferenceScreen.addItemFromInflater(editTextPreference);
        editTextPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                sendReportRequest();
                return true;
            }
        });
    }

    public void sendReportRequest() {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.email_confirm_edittext, null);
        final Dialog alert = new Dialog(getActivity());
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(mView);
        alert.show();
        final TextView tvCancelEmail = mView.findViewById(R.id.tvCancelEmail);
        TextView tvSendEmail = mView.findViewById(R.id.tvSendEmail);
        final EditText email = mView.findViewById(R.id.etEmail);
        final EditText emailConfirm = mView.findViewById(R.id.etEmailConfirm);
        tvCancelEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        tvSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass: the two fields must be identical and the address must fit
                // the pattern. Failing either only shows the emailAlert toast and keeps the dialog
                // open.
                boolean areEquals = email.getText().toString().equals(emailConfirm.getText().toString());
                boolean isEmailCorrect = isEmailValid(email.getText().toString());
                if (areEquals && isEmailCorrect) {
                    SharedPreference sp = new SharedPreference(getActivity());
                    // Saved before the request is sent, so the toast below reads the address back
                    // from storage, and the address stays stored even if the request fails.
                    sp.saveEmail(email.getText().toString());
                    SendEmailValidationRequest(email.getText().toString());
                    Toast.makeText(getActivity(), getString(R.string.emailValidationText).replace("##address##", sp.getEmail()), Toast.LENGTH_LONG).show();
                    alert.dismiss();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.emailAlert), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void checkIfEmailConfirmed(String email) {
        SharedPreference spUid = new SharedPreference(getActivity().getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.apiURL) + "&errorreport=1&email=" + email + "&uid=" + spUid.getUniqueId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body, a body without a status field, any status other than "not
                        // confirmed", or a network error all leave the item as hideEmailPreference
                        // left it.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                if (jsonObj.getString("status").equals("not confirmed")) {
                                    showEmailPreference();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueue queue = CustomVolleyRequest.getInstance(getActivity().getApplicationContext()).getRequestQueue();
        queue.add(stringRequest);
    }

    /**
     * Sends the address for validation, then closes the screen on success or error alike, unless
     * the user has already left it.
     */
    public void SendEmailValidationRequest(String email) {
        Utils utils = new Utils();
        utils.updateAndroidSecurityProvider(getActivity());
        SharedPreference sp = new SharedPreference(getActivity());
        String uid = sp.getUniqueId();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.apiURL) + "&emailvalidation=1&email=" + email + "&uid=" + uid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Once the user has left the screen, there is nothing left to close.
                        if (!isAdded())
                            return;
                        // With no from argument, ChooseCategoryActivity is opened before this
                        // activity finishes; with one, finishing alone returns to whatever is
                        // beneath it in the back stack.
                        if (TextUtils.isEmpty(from)) {
                            startActivity(new Intent(getActivity(), ChooseCategoryActivity.class));
                            getActivity().finish();
                        } else {
                            getActivity().finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded())
                    return;
                // Same navigation as on success, so a failed request still leaves the screen.
                if (TextUtils.isEmpty(from)) {
                    startActivity(new Intent(getActivity(), ChooseCategoryActivity.class));
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            }
        });
        RequestQueue queue = CustomVolleyRequest.getInstance(getActivity().getApplicationContext()).getRequestQueue();
        queue.add(stringRequest);
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        // matches() needs the whole string to fit, so leading or trailing spaces make the check
        // fail.
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        Preference pref = findPreference(s);
        if (pref instanceof EditTextPreference) {
            EditTextPreference etp = (EditTextPreference) findPreference("email");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so changes are reported only while the fragment
        // is in the foreground.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

}
