/*
 * Checks levels, name entry and the ranking against the record store, which Scores.store empties
 * or fills before each test. A finished game either opens name entry or goes straight to the
 * ranking. Names are typed with multi-tap keys, and a new score takes its place in a ranking of
 * five, pushing out the lowest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The ten levels, the name entry and the ranking kept in the record store "findit". */
public class ScoreTest {
    /**
     * Time limit in ms for levels 1 to 10. Each value covers two levels, falling by 10000 from
     * 60000 to 20000.
     */
    private static final int[] TIME_LIMITS = {60000, 60000, 50000, 50000, 40000, 40000, 30000, 30000, 20000, 20000};

    @Test
    public void tenLevelsThenNameEntryStoresScore() throws Exception {
        Scores.store();
        FindItCanvas game = Phone.play();
        for (int level = 1; level <= 10; level++) {
            assertEquals(level, Phone.num(game, "level"));
            assertEquals(TIME_LIMITS[level - 1], Phone.num(game, "timeLimit"));
            for (int i = 0; i < 5; i++) {
                Phone.hit(i);
            }
            if (level < 10) {
                Phone.action(Canvas.FIRE);
                Phone.intro();
            }
        }
        GameScreen menu = Phone.app.getMenuCanvas();
        Phone.waitFor(() -> Phone.current() == menu && Phone.flag(menu, "nameEntryShown"));
        int score = game.getScore();
        // Two presses of 2 give B and one press of 6 gives M, so # stores the name "BM" with the
        // final score.
        type(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM6, Canvas.KEY_POUND);
        assertTrue(Phone.flag(menu, "rankingShown"));
        assertEquals(Scores.list("BM", score), Scores.ranking());
        Phone.key(Canvas.KEY_STAR);
    }

    @Test
    public void lowScoreAfterLastLevelOpensRanking() throws Exception {
        Scores.store("A", 900, "B", 800, "C", 700, "D", 600, "E", 500);
        FindItCanvas game = Phone.play();
        // Only level 10 is played. Its 50 points plus at most 20 s of bonus stay below the 500 at
        // the bottom of the ranking, so name entry is skipped.
        game.setLevel(10);
        for (int i = 0; i < 5; i++) {
            Phone.hit(i);
        }
        GameScreen menu = Phone.app.getMenuCanvas();
        Phone.waitFor(() -> Phone.current() == menu && Phone.flag(menu, "rankingShown"));
        assertEquals(Scores.list("A", 900, "B", 800, "C", 700, "D", 600, "E", 500), Scores.ranking());
        Phone.key(Canvas.KEY_STAR);
    }

    @Test
    public void newScoreTakesItsPlaceAmongFiveAndLowestIsDropped() throws Exception {
        Scores.store("C", 300, "A", 500, "E", 100, "B", 400, "D", 200);
        FindIt app = Phone.menu();
        app.getGameCanvas().loadLowestRankedScore();
        assertEquals(100, Phone.num(app.getGameCanvas(), "lowestRankedScore"));
        enter(250, Canvas.KEY_NUM3);
        // 250 takes fourth place under the name D, and E's 100 falls off the list.
        assertEquals(Scores.list("A", 500, "B", 400, "C", 300, "D", 250, "D", 200), Scores.ranking());
    }

    @Test
    public void withFewerThanFiveStoredAnyScoreIsKept() throws Exception {
        Scores.store("A", 500, "B", 100, "Z", 0, "Y", 0);
        FindIt app = Phone.menu();
        app.getGameCanvas().loadLowestRankedScore();
        // With fewer than five stored the threshold is 0. The two 0-point records do not show in
        // the ranking.
        assertEquals(0, Phone.num(app.getGameCanvas(), "lowestRankedScore"));
        enter(50, Canvas.KEY_NUM2);
        assertEquals(Scores.list("A", 500, "B", 100, "A", 50), Scores.ranking());
    }

    @Test
    public void multiTapLettersSpaceIdleTimeoutAndErase() throws Exception {
        Scores.store();
        FindIt app = Phone.menu();
        GameScreen menu = app.getMenuCanvas();
        app.getGameCanvas().setScore(10);
        app.showNameEntry();
        // Key 7 cycles through P, Q, R and S on repeated presses, and a fifth press wraps back to
        // P. The underscore marks the letter being typed.
        type(Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM7);
        assertEquals("S_", name(menu));
        type(Canvas.KEY_NUM7);
        assertEquals("P_", name(menu));
        // Reaching idleTimeout fixes the P, so the next 7 starts a new P. Then 1 gives a space and
        // 9 gives W.
        Phone.waitFor(() -> Phone.flag(menu, "idleTimeout"));
        type(Canvas.KEY_NUM7, Canvas.KEY_NUM1, Canvas.KEY_NUM9);
        assertEquals("PP W_", name(menu));
        // Star erases the last letter, here W, and keeps the space.
        type(Canvas.KEY_STAR);
        assertEquals("PP _", name(menu));
        type(Canvas.KEY_NUM9);
        assertEquals("PP W_", name(menu));
        // Two presses of 8 give U, and # stores the name with the score set above, 10.
        type(Canvas.KEY_STAR, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_POUND);
        assertEquals(Scores.list("PP U", 10), Scores.ranking());
        Phone.key(Canvas.KEY_STAR);
        // A fresh name entry starts empty, so one press of 8 gives T.
        app.showNameEntry();
        type(Canvas.KEY_NUM8);
        assertEquals("T_", name(menu));
        type(Canvas.KEY_POUND, Canvas.KEY_STAR);
    }

    /** Opens the name entry for this score, types one letter and stores it. */
    private static void enter(int score, int key) throws Exception {
        Phone.app.getGameCanvas().setScore(score);
        Phone.app.showNameEntry();
        type(key, Canvas.KEY_POUND);
        Phone.key(Canvas.KEY_STAR);
    }

    private static void type(int... keys) {
        for (int key : keys) {
            Phone.key(key);
        }
    }

    private static String name(GameScreen menu) throws Exception {
        // Unused slots of nameChars hold '\0'. They become spaces, and the trailing spaces are
        // cut.
        return new String((char[]) Phone.get(menu, "nameChars")).replace('\0', ' ').replaceAll(" +$", "");
    }
}
