/*
 * Drives GameMenu.showDialog on a simulated phone with a game already in play, which play sets up
 * before each test. answer opens a dialog and presses one key before and one after a six-frame
 * wait, then returns GameMenu.dialogResult. The two tests check that a dialog takes no answer
 * while it grows, which result each button gives, and that long text scrolls. dialogPixels grabs
 * part of the screen so that two frames can be compared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class DialogTest {
    @Before
    public void play() {
        Phone.newGameInPlay();
    }

    /**
     * The first press is asserted to leave the dialog open, and only the second press gives the
     * result.
     */
    private static int answer(int type, int key) {
        GameMenu.showDialog("message", "yes", "no", type);
        Phone.press(key);                               // ignored while it grows
        assertTrue(GameMenu.dialogOpen);
        Phone.waitFrames(6);
        Phone.press(key);
        return GameMenu.dialogResult;
    }

    @Test
    public void growsThenAnswersOneTwoOrThree() {
        // Each dialog type is paired with the key that the test expects to answer it, giving
        // results 1, 2 and 3.
        assertEquals(1, answer(0, Phone.SOFT_LEFT));
        assertEquals(2, answer(1, Phone.SOFT_RIGHT));
        assertEquals(3, answer(4, Phone.FIRE));
        assertEquals(0, answer(3, Phone.FIRE));         // type 3 closes by its buttons only
        // A type 3 dialog stays open after FIRE until its left soft key closes it.
        assertTrue(GameMenu.dialogOpen);
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(GameMenu.dialogOpen);
    }

    /**
     * Copies the 200 by 100 pixels that start at 20, 100, so equal arrays mean the dialog looks
     * the same.
     */
    private static int[] dialogPixels() {
        Image screen = Phone.screen();
        int[] rgb = new int[200 * 100];
        screen.getRGB(rgb, 0, 200, 20, 100, 200, 100);
        return rgb;
    }

    @Test
    public void longTextScrollsDownAndBack() {
        // Twenty newline-ended lines are taller than the box, which is why one DOWN press changes
        // the pixels.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 20; i++) {
            text.append("line ").append(i).append('\n');
        }
        GameMenu.showDialog(text.toString(), "yes", null, 1);
        Phone.waitFrames(6);
        int[] top = dialogPixels();
        Phone.press(Phone.DOWN);
        assertFalse(java.util.Arrays.equals(top, dialogPixels()));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);                          // not past the top
        // Equal pixels after two UP presses show that the scroll stops at the first line.
        assertTrue(java.util.Arrays.equals(top, dialogPixels()));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, GameMenu.dialogResult);
    }
}
