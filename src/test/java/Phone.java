/*
 * Drives the game from tests. start boots the headless emulator once, with a 240 by 320 resizable
 * device and GameMidlet, and waits until the display shows the Game canvas. It keeps that canvas
 * in a static field that every test class in the run shares. press and hold send key events
 * straight to the canvas, then block on Game.frameCount through waitFrames, so they return only
 * after the game loop has run past the input. screen paints one frame into an offscreen image and
 * pixel reads one colour from it. newGameInPlay and openPauseEntry build on these helpers to reach
 * a known state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: the game started once through its MIDlet on the headless phone, played by keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Null until the first start. start is synchronized so two callers cannot both see null and
     * launch the emulator twice.
     */
    static Game game;

    static synchronized Game start() {
        if (game == null) {
            Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet" });
            // Polls every 10 ms for up to 1000 tries, about ten seconds, because the Game canvas
            // may not be current yet when Headless.main returns.
            for (int i = 0; i < 1000 && !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Game); i++) {
                sleep(10);
            }
            game = (Game) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        // Runs even when the game already exists, so the caller always gets a loop that has
        // advanced at least one frame.
        waitFrames(1);
        return game;
    }

    /** A new game in play, with no menu or dialog open, whatever the game was doing. */
    static void newGameInPlay() {
        start();
        // Backs out of whatever is open: an open dialog is answered with the left soft key, and
        // any other menu is closed with the right one. The cap of 20 presses stops a menu that
        // never closes from looping forever.
        for (int i = 0; i < 20 && (GameMenu.dialogOpen || GameMenu.currentId != -1); i++) {
            press(GameMenu.dialogOpen ? SOFT_LEFT : SOFT_RIGHT);
        }
        // State 2 is the title, which FIRE leaves.
        if (Game.state == 2) {
            press(FIRE);
        }
        Game.newGame();
        Game.changeState(Game.playState);
        waitFrames(1);
    }

    /** Opens the pause menu's entry (0 attributes, 1 bag, 2 skills, 3 system) from play. */
    static void openPauseEntry(int entry) {
        press(SOFT_LEFT);
        // The left soft key from play opens menu 9. The assert fails early if play still had
        // something open.
        assertEquals(9, GameMenu.currentId);
        // At most four DOWN presses, one for each entry. The assert after the loop catches a
        // cursor that never reached the entry.
        for (int i = 0; i < 4 && GameMenu.mainMenuCursor != entry; i++) {
            press(DOWN);
        }
        assertEquals(entry, GameMenu.mainMenuCursor);
        press(FIRE);
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        // The two-frame wait makes sure the game loop has handled the press before the caller
        // reads any state.
        waitFrames(2);
    }

    /**
     * Keeps the key down for the given number of frames, so logic that repeats while a key is held
     * gets to run.
     */
    static void hold(int keyCode, int frames) {
        game.keyPressed(keyCode);
        waitFrames(frames);
        game.keyReleased(keyCode);
        waitFrames(1);
    }

    static void waitFrames(int frames) {
        int end = Game.frameCount + frames;
        // Allows 80 ms per frame plus 5 s of slack, so 20 frames get 6.6 s. A stalled loop then
        // fails the assertion instead of hanging the run.
        long deadline = System.currentTimeMillis() + 80L * frames + 5000;
        while (Game.frameCount < end) {
            assertTrue("the game's frames stopped", System.currentTimeMillis() < deadline);
            sleep(5);
        }
    }

    static Image screen() {
        Image image = Image.createImage(240, 320);
        game.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so callers compare plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrows unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
