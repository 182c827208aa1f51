/*
 * Shows the about screen: it logs a screen view only when analytics consent is given, turns a
 * string-resource pair into a tappable link, and wires a share button. Sharing first targets the
 * Facebook app directly and falls back to opening the web sharer in a browser.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dae.gdprconsent.ConsentHelper;

public class AboutActivity extends Activity {
    TextView tvLink;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Without consent mTracker is never assigned and stays null, so any later use of it would
        // have to check consent the same way.
        if (ConsentHelper.hasConsent("ANALYTICS")) {
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Screen : AboutActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        tvLink = findViewById(R.id.tvLink);
        // The link target and its visible text both come from string resources and are wrapped in
        // an anchor tag so that Html.fromHtml produces a clickable span.
        tvLink.setText(Html.fromHtml("<a href=\"" + getString(R.string.drpciveLink) + "\">"+getString(R.string.drpciveText)+"</a>"));
        // Without LinkMovementMethod the span is drawn but taps on it do nothing.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());


        findViewById(R.id.facebook_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareAppLinkViaFacebook();
                    }
                }
        );
    }

    private void shareAppLinkViaFacebook() {

        String url = getString(R.string.appUrl);
        // When that app is not installed, startActivity throws ActivityNotFoundException, which
        // the broad catch below turns into the browser fallback.
        try {
            Intent intent = new Intent();
            // Restricting the intent to one package skips the system chooser and makes the failure
            // case detectable.
            intent.setPackage("com.facebook.katana");
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(intent);
        } catch (Exception e) {
            // Facebook app not available: fall back to the web sharer
            url = "https://www.facebook.com/sharer/sharer.php?u=" + url;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
