import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs FindIt as the phone does, in MicroEmulator's headless mode (once per test JVM), and
 * presses its keys on the current canvas.
 */
final class Phone {
    static FindIt app;

    private Phone() {
    }

    /** Starts the MIDlet on first use and waits through the splash for the sound selector. */
    static synchronized FindIt start() throws Exception {
        if (app == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--device", "org/microemu/device/large/device.xml", "FindIt"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof FindIt);
            app = (FindIt) MIDletBridge.getCurrentMIDlet();
            waitFor(() -> flag(app.getMenuCanvas(), "selectorShown")
                    || flag(app.getMenuCanvas(), "menuShown"));
        }
        return app;
    }

    /** Brings up the main menu with the cursor on its first entry (start). */
    static FindIt menu() throws Exception {
        start();
        GameScreen menu = app.getMenuCanvas();
        if (flag(menu, "selectorShown")) {
            action(Canvas.FIRE);
        }
        assertMenu();
        while (num(menu, "selectedItem") != 0) {
            action(Canvas.UP);
        }
        return app;
    }

    static void assertMenu() throws Exception {
        waitFor(() -> current() == app.getMenuCanvas() && flag(app.getMenuCanvas(), "menuShown"));
    }

    /** Menu entry n, then FIRE. */
    static void choose(int entry) throws Exception {
        menu();
        for (int i = 0; i < entry; i++) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    /** Starts (or goes on with) a game from the menu and waits until the level can be played. */
    static FindItCanvas play() throws Exception {
        boolean held = app != null && app.isGameHeld();
        choose(0);
        FindItCanvas game = app.getGameCanvas();
        if (!held) {
            intro();
        }
        waitFor(() -> current() == game && flag(game, "ready") && flag(game, "running"));
        return game;
    }

    /** Waits through a level's intro, during which keys are ignored. */
    static void intro() throws Exception {
        FindItCanvas game = app.getGameCanvas();
        waitFor(() -> !flag(game, "ready"));
        waitFor(() -> flag(game, "ready") && flag(game, "running"));
    }

    /** Leaves a game with #, and waits until its thread has ended. */
    static void quit() throws Exception {
        key(Canvas.KEY_POUND);
        assertMenu();
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(Phone::inGameLoop));
    }

    private static boolean inGameLoop(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals("FindItCanvas") && frame.getMethodName().equals("run")) {
                return true;
            }
        }
        return false;
    }

    static Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    static void action(int gameAction) {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Presses and releases a key on the canvas that is shown. */
    static void key(int keyCode) {
        Displayable shown = current();
        if (shown instanceof FindItCanvas) {
            ((FindItCanvas) shown).keyPressed(keyCode);
            ((FindItCanvas) shown).keyReleased(keyCode);
        } else {
            ((GameScreen) shown).keyPressed(keyCode);
        }
    }

    /** Puts the play cursor on target n of the level and presses FIRE. */
    static void hit(int target) throws Exception {
        FindItCanvas game = app.getGameCanvas();
        int[] targets = (int[]) get(game, "targetPositions");
        aim(targets[2 * target], targets[2 * target + 1]);
    }

    static void aim(int x, int y) throws Exception {
        FindItCanvas game = app.getGameCanvas();
        set(game, "cursorX", x);
        set(game, "cursorY", y);
        action(Canvas.FIRE);
    }

    static void waitFor(Callable<Boolean> state) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!state.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state not reached in 30 s");
            }
            Thread.sleep(20);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int num(Object owner, String name) throws Exception {
        return (Integer) get(owner, name);
    }

    static boolean flag(Object owner, String name) throws Exception {
        return (Boolean) get(owner, name);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
