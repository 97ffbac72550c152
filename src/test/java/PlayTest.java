/*
 * Plays levels through Phone.play, moving the cursor, hitting targets and missing, and reads the
 * game canvas's private fields by reflection. Each test ends with Phone.quit, which waits until no
 * thread is inside the game loop, so the next test starts from the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Playing a level: cursor, hits and misses, the level's end, time-out, # and *. */
public class PlayTest {
    /**
     * A cursor position that the tests expect to lie on no target of level 1, so aiming there
     * records a miss.
     */
    private static final int MISS_X = 240, MISS_Y = 20;

    @Test
    public void levelStartsAndArrowsMoveCursorWhileHeld() throws Exception {
        FindItCanvas game = Phone.play();
        assertEquals(1, Phone.num(game, "level"));
        assertEquals(180, Phone.num(game, "cursorX"));
        int right = game.getKeyCode(Canvas.RIGHT);
        // Phone.key would release at once, so press and release are called separately. The cursor
        // keeps moving right while the key is down, and release clears cursorMoving.
        game.keyPressed(right);
        Phone.waitFor(() -> Phone.num(game, "cursorX") > 180);
        game.keyReleased(right);
        assertFalse(Phone.flag(game, "cursorMoving"));
        Phone.quit();
    }

    @Test
    public void hitScoresAndMissCostsTimeWithClipsOnlyWhileSoundIsOn() throws Exception {
        FindItCanvas game = Phone.play();
        FindIt app = Phone.app;
        Phone.hit(0);
        // A second hit on the same target scores nothing, leaving 10 points and one find in all.
        Phone.hit(0);
        assertEquals(10, game.getScore());
        assertEquals(1, Phone.num(game, "foundCount"));
        int elapsed = Phone.num(game, "elapsedTime"), bar = Phone.num(game, "timeBarWidth");
        Phone.aim(MISS_X, MISS_Y);
        assertEquals(10, game.getScore());
        assertEquals(2, Phone.num(game, "wrongIndex"));
        int[] misses = (int[]) Phone.get(game, "wrongPositions");
        assertEquals(MISS_X, misses[0]);
        assertEquals(MISS_Y, misses[1]);
        // Each miss costs at least 6000 ms of the clock and at least 10 pixels of the time bar.
        assertTrue(Phone.num(game, "elapsedTime") - elapsed >= 6000);
        assertTrue(bar - Phone.num(game, "timeBarWidth") >= 10);
        assertNotEquals(Player.STARTED, app.players[2].getState());
        assertNotEquals(Player.STARTED, app.players[3].getState());

        Phone.key(Canvas.KEY_STAR);
        // Star holds the game and entry 4 turns sound on. play then goes on with the held game and
        // skips the intro.
        Phone.choose(4);
        Phone.play();
        Phone.aim(MISS_X, MISS_Y);
        Phone.hit(1);
        assertEquals(Player.STARTED, app.players[2].getState());
        assertEquals(Player.STARTED, app.players[3].getState());
        Phone.quit();
        Phone.choose(4);
    }

    @Test
    public void fifthFindAddsTimeBonusAndNextKeyStartsNextLevel() throws Exception {
        FindItCanvas game = Phone.play();
        for (int i = 0; i < 5; i++) {
            Phone.hit(i);
        }
        assertTrue(Phone.flag(game, "levelComplete"));
        assertFalse(Phone.flag(game, "running"));
        int left = 60000 - Phone.num(game, "elapsedTime");
        // The bonus is the whole seconds left. With 17700 ms left, it adds 17 points to the 50 for
        // five finds.
        int bonus = game.getScore() - 50;
        // The clock may have counted one more pass of 100 ms after the bonus was taken.
        assertTrue(bonus == left / 1000 || bonus == (left + 100) / 1000);
        // The level count moves to 2 as soon as the fifth find ends level 1, before any key is
        // pressed.
        assertEquals(2, Phone.num(game, "level"));

        Phone.action(Canvas.FIRE);
        Phone.intro();
        assertEquals(2, Phone.num(game, "level"));
        assertEquals(0, Phone.num(game, "foundCount"));
        assertEquals(50 + bonus, game.getScore());
        Phone.quit();
    }

    @Test
    public void timeOutShowsGameOverThenMenuAndNewGame() throws Exception {
        FindItCanvas game = Phone.play();
        Phone.hit(0);
        for (int i = 0; i < 10; i++) {
            // Ten misses add at least 60000 ms, which is level 1's whole time limit.
            Phone.aim(MISS_X, MISS_Y);
        }
        Phone.waitFor(() -> !Phone.flag(game, "running"));
        assertFalse(Phone.flag(game, "levelComplete"));
        // Game over is drawn on the game canvas first. Only after that does the menu return and
        // the game count as ended.
        assertEquals(game, Phone.current());
        Phone.assertMenu();
        Phone.waitFor(game::isGameEnded);

        Phone.play();
        assertEquals(1, Phone.num(game, "level"));
        assertEquals(0, game.getScore());
        Phone.quit();
    }

    @Test
    public void poundLeavesAndNextStartIsNewGame() throws Exception {
        FindItCanvas game = Phone.play();
        Phone.hit(0);
        Phone.aim(MISS_X, MISS_Y);
        Phone.quit();
        // # ends the game, unlike star, so the next play restarts from level 1 with score, finds
        // and misses reset.
        assertTrue(game.isGameEnded());

        Phone.play();
        assertEquals(1, Phone.num(game, "level"));
        assertEquals(0, game.getScore());
        assertEquals(0, Phone.num(game, "foundCount"));
        assertEquals(0, Phone.num(game, "wrongIndex"));
        Phone.quit();
    }

    @Test
    public void starHoldsGameAndNextStartGoesOn() throws Exception {
        FindItCanvas game = Phone.play();
        Phone.hit(0);
        Phone.key(Canvas.KEY_STAR);
        Phone.assertMenu();
        int elapsed = Phone.num(game, "elapsedTime"), bar = Phone.num(game, "timeBarWidth");
        Thread.sleep(1000);
        // While the game is held, the clock and the time bar stay frozen for the whole second.
        assertEquals(elapsed, Phone.num(game, "elapsedTime"));
        assertEquals(bar, Phone.num(game, "timeBarWidth"));

        // play goes on with the held game: score and finds are kept, and the clock runs again.
        Phone.play();
        assertEquals(10, game.getScore());
        assertEquals(1, Phone.num(game, "foundCount"));
        Phone.waitFor(() -> Phone.num(game, "elapsedTime") > elapsed);
        Phone.quit();
    }
}
