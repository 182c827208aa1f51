/*
 * Hosts the SettingsScreen preference fragment. It forwards the optional from extra to the
 * fragment as an argument, and the fragment later uses it to choose where to go after sending an
 * email address. Both the toolbar back icon and the Back key open ChooseCategoryActivity and close
 * this screen. A screen view is tracked only with BASIC_APP consent.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dae.gdprconsent.ConsentHelper;

public class SettingsActivity extends Activity {
    private Tracker mTracker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Intent intent = getIntent();
        if (ConsentHelper.hasConsent("BASIC_APP")) {
            mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("Screen :SettingsActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        SettingsScreen settingsScreen = new SettingsScreen();
        ImageView ivToolbarBack = findViewById(R.id.toolbar_back);
        ivToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ChooseCategoryActivity.class));
                finish();
            }
        });
        if (intent.hasExtra("from")) {
            Bundle bundle = new Bundle();
            bundle.putString("from", intent.getStringExtra("from"));
            settingsScreen.setArguments(bundle);
        }
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // On recreation the FragmentManager restores the fragment added earlier, so it is added
        // only on a fresh start; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            transaction.add(R.id.settings_layout, settingsScreen, "settings_fragment");
            transaction.commit();
        } else {
            settingsScreen = (SettingsScreen) getFragmentManager().findFragmentByTag("settings_fragment");
        }
        setTheme(R.style.SettingStyle);
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity; ChooseCategoryActivity is started right after it.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), ChooseCategoryActivity.class));
        finish();
    }
}
