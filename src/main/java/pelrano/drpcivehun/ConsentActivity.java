/*
 * Acts as a consent gate before the main menu. It builds the list of possible consents from Utils.
 * If any are new or required, it opens the GDPR dialog for just those with RC_CONSENT; otherwise
 * it goes straight to ChooseLearnActivity. When the dialog returns RESULT_OK with a changed
 * consent, an alarm relaunches this activity 100 ms later so the check runs again. Every
 * RC_CONSENT result ends by finishing this activity.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import dae.gdprconsent.ConsentHelper;
import dae.gdprconsent.ConsentRequest;

import java.util.ArrayList;

public class ConsentActivity extends AppCompatActivity {

    /**
     * Request code passed to ConsentHelper and matched in onActivityResult.
     */
    private static final int RC_CONSENT = 1;
    /**
     * Request code for the restart PendingIntent, distinct from RC_CONSENT.
     */
    private static final int RC_RESTART = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consent);

        //potential consents
        Utils utils = new Utils();
        // Declared final because the click listener below reads it.
        final ArrayList<ConsentRequest> finalList = utils.GetConsentList();

        if (ConsentHelper.hasNewOrRequired(this, finalList)) {
            //consents were updated
            ConsentHelper.showGdprOnlyNew(ConsentActivity.this, RC_CONSENT, finalList);
        } else {
            //all potential consents have been asked
            gotoMainActivity();
        }

        findViewById(R.id.goToGdpr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConsentHelper.populate(ConsentActivity.this);
                ConsentHelper.showGdpr(ConsentActivity.this, RC_CONSENT, finalList);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the user must make a choice
        if (requestCode == RC_CONSENT) {
            if (resultCode == Activity.RESULT_OK) {
                // consent given
                boolean isConsentChanged = false;

                // Missing extras leave isConsentChanged false, so no restart is scheduled.
                if (data.getExtras() != null) {
                    isConsentChanged = data.getExtras().getBoolean("CONSENT_CHANGED");
                }

                if (isConsentChanged) {
                    // consent changed, so restart the app with use of alarm
                    PendingIntent pendingIntent = PendingIntent.getActivity(ConsentActivity.this, RC_RESTART, new Intent(ConsentActivity.this, ConsentActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        // RTC uses wall-clock time and does not wake a sleeping device; if no
                        // AlarmManager is returned, the activity just finishes without
                        // relaunching.
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                    }
                    finish();
                }

                // we have consent for AGE_16 ?
                if(!ConsentHelper.hasConsent("AGE_16")){
                    Toast.makeText(getApplicationContext(),"Trebuie sa aveti cel putin 16 ani pentru a putea folosi aplicatia!",Toast.LENGTH_LONG).show();
                    finish();
                }

                //we have consent for BASIC_APP ?
                if (!ConsentHelper.hasConsent("BASIC_APP")) {
                   Toast.makeText(getApplicationContext(),"Trebuie sa acordati functionalitati de baza pentru a putea folosi aplicatia!",Toast.LENGTH_LONG).show();
                }

                finish();
            } else {
                //consent not given at all
                finish();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ChooseLearnActivity in the
     * task, and finish keeps this gate out of the back stack.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(getApplicationContext(), ChooseLearnActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
