/*
 * Checks the About screen's link and its share button, with Robolectric's package manager given
 * fake installed activities. The browser case is tested first. Then a share-capable app is
 * installed, so the same button can be seen switching from the web sharer to that app.
 */
package pelrano.drpcivehun;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppCase {

    /**
     * Registers an activity named packageName + ".Main" whose filter matches the intents the About
     * screen sends. SEND gets the text/plain type and every other action gets the https scheme, so
     * resolution succeeds only for intents of that shape.
     */
    static void install(String packageName, String action) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (action.equals(Intent.ACTION_SEND)) {
            filter.addDataType("text/plain");
        } else {
            filter.addDataScheme("https");
        }
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void theLinkOpensItsAddressAndShareGoesToFacebookOrItsWebSharer() throws Exception {
        // With checkActivities on, startActivity throws when no installed filter matches. Every
        // started intent asserted below must therefore have resolved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("browser", Intent.ACTION_VIEW);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView link = about.findViewById(R.id.tvLink);
        assertEquals(about.getString(R.string.drpciveText), link.getText().toString());
        // The link's text is a Spanned whose first URLSpan carries drpciveLink, so the visible
        // label and the target address are checked separately.
        assertEquals(about.getString(R.string.drpciveLink), ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());

        about.findViewById(R.id.facebook_share).performClick();
        // With only a browser installed, sharing opens the web sharer URL with appUrl appended
        // after "u=".
        Intent sharer = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sharer.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + about.getString(R.string.appUrl), sharer.getDataString());

        // Once an app accepting text/plain SEND exists under that package, the same click targets
        // it by package and passes appUrl as EXTRA_TEXT.
        install("com.facebook.katana", Intent.ACTION_SEND);
        about.findViewById(R.id.facebook_share).performClick();
        Intent shared = shadowOf(about).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals(about.getString(R.string.appUrl), shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
