/*
 * Checks the learning menu: each row starts its own activity, the consent button leads into the
 * consent questions, and back shows no dialog at once but asks to exit after two seconds.
 * started() takes the next intent the menu launched, so each click is checked against the one
 * activity it started.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

import dae.gdprconsent.ConsentScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppCase {

    /**
     * getNextStartedActivity removes the intent it returns, so calling this after every click
     * pairs one click with one started class; if nothing was started, the null intent makes the
     * call throw.
     */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theRowsOpenSignsQuizzesAndLegislation() {
        ChooseLearnActivity menu = Robolectric.buildActivity(ChooseLearnActivity.class).setup().get();
        menu.findViewById(R.id.lnIndicatoare).performClick();
        assertEquals(IndicatoareMeniuActivity.class.getName(), started(menu));
        menu.findViewById(R.id.lnChestionar).performClick();
        assertEquals(ChooseCategoryActivity.class.getName(), started(menu));
        menu.findViewById(R.id.lnLegistlatie).performClick();
        assertEquals(LegistlatieMeniuActivity.class.getName(), started(menu));
        menu.findViewById(R.id.btnGDPR).performClick();
        assertEquals(4, ConsentTest.answer(menu, "Kor", "Alkalmazás").size());
    }

    @Test
    public void backAsksAfterTwoSecondsAndYesClosesTheApp() {
        ChooseLearnActivity menu = Robolectric.buildActivity(ChooseLearnActivity.class).setup().get();
        // Pressed straight after opening, back shows no dialog; after idling 2000 ms the same
        // press shows the exit question.
        menu.onBackPressed();
        assertNull(dialog());
        idleFor(2000);
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.infoExit), message(dialog()));
        // Negative keeps the menu open, so a further press shows the question again and positive
        // then finishes the menu.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }
}
