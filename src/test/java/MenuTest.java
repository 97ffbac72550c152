/*
 * Drives the menu canvas through one shared MIDlet that Phone starts, pressing keys and reading
 * private fields by reflection. Tests run in name order, so each leaves the state the next relies
 * on: a_ passes the sound selector, f_ turns sound on and then off again, and z_ ends the MIDlet,
 * after which no test could run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The splash, the sound selector and the main menu's entries; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void a_splashLeadsToSoundSelector() throws Exception {
        // start waits for either the selector or the menu, so the selector can only be asserted as
        // shown when no earlier test in this JVM has passed it.
        FindIt app = Phone.start();
        GameScreen menu = app.getMenuCanvas();
        assertTrue(Phone.flag(menu, "selectorShown"));
        assertFalse(menu.isSoundEnabled());
        Phone.action(Canvas.LEFT);
        assertTrue(menu.isSoundEnabled());
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.RIGHT);
        assertFalse(menu.isSoundEnabled());
        Phone.action(Canvas.FIRE);
        assertTrue(Phone.flag(menu, "menuShown"));
        assertFalse(Phone.flag(menu, "selectorShown"));
    }

    @Test
    public void b_menuCursorWrapsAround() throws Exception {
        // Phone.menu puts the cursor on entry 0. UP then wraps to 5, the exit entry, and DOWN from
        // 5 wraps back to 0.
        GameScreen menu = Phone.menu().getMenuCanvas();
        Phone.action(Canvas.UP);
        assertEquals(5, Phone.num(menu, "selectedItem"));
        Phone.action(Canvas.DOWN);
        assertEquals(0, Phone.num(menu, "selectedItem"));
        Phone.action(Canvas.DOWN);
        assertEquals(1, Phone.num(menu, "selectedItem"));
    }

    @Test
    public void c_instructionsCloseOnStar() throws Exception {
        Phone.choose(1);
        GameScreen menu = Phone.app.getMenuCanvas();
        assertTrue(Phone.flag(menu, "instructionsShown"));
        assertFalse(Phone.flag(menu, "menuShown"));
        Phone.key(Canvas.KEY_STAR);
        Phone.assertMenu();
    }

    @Test
    public void d_creditsCloseOnStar() throws Exception {
        Phone.choose(3);
        GameScreen menu = Phone.app.getMenuCanvas();
        assertTrue(Phone.flag(menu, "creditsShown"));
        Phone.key(Canvas.KEY_STAR);
        Phone.assertMenu();
    }

    @Test
    public void e_rankingListsStoredScoresHighestFirst() throws Exception {
        // The records are stored out of order and include one with 0 points. The expected list is
        // sorted by points and leaves out CAL's 0.
        Scores.store("ANA", 20, "BEA", 90, "CAL", 0, "DAN", 50);
        Phone.choose(2);
        GameScreen menu = Phone.app.getMenuCanvas();
        assertTrue(Phone.flag(menu, "rankingShown"));
        assertEquals(Scores.list("BEA", 90, "DAN", 50, "ANA", 20), Phone.get(menu, "scores"));
        Phone.key(Canvas.KEY_STAR);
        Phone.assertMenu();
    }

    @Test
    public void f_soundEntryTogglesMenuClip() throws Exception {
        FindIt app = Phone.menu();
        assertFalse(app.getMenuCanvas().isSoundEnabled());
        Phone.choose(4);
        assertTrue(app.getMenuCanvas().isSoundEnabled());
        // players[0] is STARTED once the sound entry turns sound on, and leaves that state when
        // the entry turns sound off.
        assertEquals(Player.STARTED, app.players[0].getState());
        Phone.choose(4);
        assertFalse(app.getMenuCanvas().isSoundEnabled());
        assertNotEquals(Player.STARTED, app.players[0].getState());
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        Phone.choose(5);
        // The MIDlet counts as ended once the bridge no longer reports Phone.app as current.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.app);
    }
}
