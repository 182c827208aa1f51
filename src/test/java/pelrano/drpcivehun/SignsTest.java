/*
 * Tests the traffic-sign menu: it downloads sign data, shows its scroll view and hides the
 * progress bar, and each category button then opens the list of that category's signs. The menu
 * must also load from backup, start no extra request threads on a repeated download, and lead back
 * to the main menu on refusal, a server error or no answer. loaded() builds the menu and waits
 * until the download has made the content visible.
 */
package pelrano.drpcivehun;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignsTest extends AppCase {

    static IndicatoareMeniuActivity loaded() throws Exception {
        IndicatoareMeniuActivity menu = Robolectric.buildActivity(IndicatoareMeniuActivity.class).setup().get();
        waitFor(() -> menu.scrollViewMain.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.pbLoading.getVisibility());
        return menu;
    }

    @Test
    public void eachButtonOpensOnlyItsCategorysSigns() throws Exception {
        // Only created, not started: clicking a category before the data has loaded must start
        // nothing.
        ActivityController<IndicatoareMeniuActivity> controller = Robolectric.buildActivity(IndicatoareMeniuActivity.class).create();
        IndicatoareMeniuActivity menu = controller.get();
        menu.findViewById(R.id.cbInterzicere).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Running the rest of the lifecycle makes the content appear, and only then does the same
        // button open the list.
        controller.start().resume().visible();
        waitFor(() -> menu.scrollViewMain.getVisibility() == View.VISIBLE);

        menu.findViewById(R.id.cbInterzicere).performClick();
        IndicatoareActivity signs = next(menu, IndicatoareActivity.class);
        assertEquals(menu.getString(R.string.interzicere), ((TextView) signs.findViewById(R.id.tvIndicatoareType)).getText().toString());
        ListView list = signs.findViewById(R.id.listViewIndicatoare);
        // The category has two signs. Row 0 gives the title and description, and its Indicator
        // item gives the image URL.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Behajtani tilos", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Az útra mindkét irányból tilos behajtani.", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals("http://localhost:8088/img/tilalom.png", ((Indicator) list.getAdapter().getItem(0)).getImageUrl());
    }

    @Test
    public void theBackupServerAnswersWhenTheServerDoesNot() throws Exception {
        primary.stop(0);
        loaded();
    }

    @Test
    public void downloadingAgainStartsNoMoreRequestThreads() throws Exception {
        loaded();
        // A second download must leave requestThreads() at the count after the first.
        long threads = requestThreads();
        loaded();
        assertEquals(threads, requestThreads());
    }

    @Test
    public void aRefusalOrAServerErrorLeadsBackToTheMainMenu() throws Exception {
        primary.stop(0);
        // With primary stopped, refusing(status) is run for 404 and then 500, and each must lead
        // back.
        for (int status : new int[]{404, 500}) {
            HttpServer refusing = refusing(status);
            try {
                leadsBack(Robolectric.buildActivity(IndicatoareMeniuActivity.class).setup().get());
            } finally {
                refusing.stop(0);
            }
        }
    }

    @Test
    public void noAnswerFromEitherServerLeadsBackToTheMainMenu() throws Exception {
        primary.stop(0);
        backup.stop(0);
        // With both servers stopped, the menu must lead back as well.
        leadsBack(Robolectric.buildActivity(IndicatoareMeniuActivity.class).setup().get());
    }
}
