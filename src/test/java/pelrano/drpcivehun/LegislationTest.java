/*
 * Drives the legislation screens under Robolectric: the menu must show two tabs and three chapter
 * rows, and clicking the second chapter must start the article screen with that chapter's title
 * and three articles. Rows are read by calling the adapter's getView directly, and the started
 * activity is taken through next().
 */
package pelrano.drpcivehun;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LegislationTest extends AppCase {

    @Test
    public void aChapterOpensItsArticles() {
        LegistlatieMeniuActivity menu = Robolectric.buildActivity(LegistlatieMeniuActivity.class).setup().get();
        TabLayout tabs = menu.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(menu.getString(R.string.codRutier), tabs.getTabAt(0).getText().toString());
        assertEquals(menu.getString(R.string.regulamentRutier), tabs.getTabAt(1).getText().toString());

        ListView chapters = menu.findViewById(R.id.CodRegulamentMeniuListView);
        assertEquals(3, chapters.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row at position 1 (the second chapter),
        // so its label can be read without laying out the ListView.
        View row = chapters.getAdapter().getView(1, null, chapters);
        assertEquals("II. A járművezetők kötelességei", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Position 1 and id 1 match the row read above, so the click must launch the article
        // screen for that same chapter.
        chapters.performItemClick(row, 1, 1);

        LegistlatieActivity articles = next(menu, LegistlatieActivity.class);
        assertEquals("II. A járművezetők kötelességei", ((TextView) articles.findViewById(R.id.tvLegistlatieTitle)).getText().toString());
        ListView list = articles.findViewById(R.id.CodRegulamentListView);
        assertEquals(3, list.getAdapter().getCount());
        TextView article = list.getAdapter().getView(0, null, list).findViewById(R.id.description);
        assertEquals("3. § Járművet csak az vezethet, aki érvényes vezetői engedéllyel rendelkezik.", article.getText().toString());
    }
}
