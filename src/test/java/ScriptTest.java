/*
 * Exercises ScriptPlayer, an actor that holds triggers and byte scripts. One test walks the hero
 * into the elder's zone in the real scene and follows the speech box and the variables frame by
 * frame. The other tests build a standalone zone with script() and call checkTriggers, update,
 * render and drawText directly. props[3] is 1 while a script plays and 0 once it ends.
 * checkTriggers returns true when it starts a script and false while one is already playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The overhead dialogue of ScriptPlayer in the scene, and the rules it rests on. */
public class ScriptTest {
    @Before
    public void play() {
        Phone.newGameInPlay();
    }

    /**
     * Waits up to 120 frames for the variable to reach the value. seen[0] records whether the zone
     * went inactive at any point, which means the box hid between entries.
     */
    private static void waitFor(boolean[] seen, ScriptPlayer zone, int variable, int value) {
        for (int i = 0; i < 120 && Game.variables[variable] != value; i++) {
            seen[0] |= !zone.active;
            Phone.waitFrames(1);
        }
        assertEquals(value, Game.variables[variable]);
    }

    @Test
    public void walkingToTheElderPlaysHisScript() {
        ScriptPlayer zone = (ScriptPlayer) Game.actors[0];
        // Twenty frames up and twelve left take the hero from the new-game start into the zone of
        // actors[0].
        Phone.hold(Phone.UP, 20);
        Phone.hold(Phone.LEFT, 12);
        assertEquals(1, zone.props[3]);
        assertEquals(2, zone.speaker);
        Phone.waitFrames(4);
        Actor elder = Game.actors[2];
        // The box's corner sits 55 pixels left of and 75 above the elder's screen position, which
        // is its world position minus the camera.
        int boxX = elder.props[8] - Camera.getX() - 55;
        int boxY = elder.props[9] - Camera.getY() - 75;
        assertEquals(0xF0E0B0, Phone.pixel(Phone.screen(), boxX, boxY));

        boolean[] hidden = new boolean[1];
        waitFor(hidden, zone, 0, 1);                    // entry 0 assigns 1
        assertTrue(hidden[0]);                          // the box hid for the gap
        assertEquals(1, zone.speaker);                  // the player answers, in mode 1
        assertEquals(1, zone.mode);
        waitFor(hidden, zone, 1, 1);                    // entry 1 adds 1
    }

    /**
     * props 8 and 9 place the zone as they place actors in the scene. The single trigger's first
     * value is its type, and the zone holds one script.
     */
    private static ScriptPlayer script(int triggerType, byte[] bytes) {
        ScriptPlayer zone = new ScriptPlayer();
        zone.props[8] = 100;
        zone.props[9] = 100;
        zone.props[10] = 20;
        zone.props[11] = 20;
        zone.triggers = new short[][] { { (short) triggerType } };
        zone.scripts = new byte[][] { bytes };
        return zone;
    }

    private static void playToTheEnd(ScriptPlayer zone) {
        // Calls update at most 20 times and stops as soon as props[3] leaves 1.
        for (int i = 0; i < 20 && zone.props[3] == 1; i++) {
            zone.update();
        }
        assertEquals(0, zone.props[3]);
    }

    @Test
    public void entryCommandsAssignAddAndComputeAndTheScriptRepeats() {
        ScriptPlayer zone = script(9, new byte[] { 8, 10, 0, 0, 0, 0, 0, 1, 26, 0, 80, 26, 0, 80, 16, 3, 1, 0, 9,
            10, 0, 0, 0, 0, 0, 1, 26, 0, 80, 26, 0, 80, 16, 4, 0, 0, 2 });
        // Variable 4 starts at 5 and rises by 2 on each play, to 7 then 9. Variable 3 ends at 9,
        // and the script can start again once it has ended.
        Game.variables[4] = 5;
        assertTrue(zone.checkTriggers());
        assertFalse(zone.checkTriggers());              // not while it plays
        playToTheEnd(zone);
        assertEquals(9, Game.variables[3]);
        assertEquals(7, Game.variables[4]);
        assertTrue(zone.checkTriggers());
        playToTheEnd(zone);
        assertEquals(9, Game.variables[4]);

        zone.scripts[0] = new byte[] { 4, 10, 0, 0, 0, 0, 0, 1, 26, 0, 80, 26, 0, 80, 16, 5, 2, 0, 10 };
        // Starting at -1 makes any write show. The new script is only required to leave a value
        // from 0 to 9.
        Game.variables[5] = -1;
        zone.checkTriggers();                           // another script, after one with commands
        playToTheEnd(zone);
        assertTrue(Game.variables[5] >= 0 && Game.variables[5] < 10);
    }

    @Test
    public void triggersFireInsideWithFireOrOutside() {
        byte[] bytes = { 3, 10, 0, 0, 0, 0, 0, 1, 26, 0, 80, 26, 0, 80 };
        GameState player = Game.player;
        // At 100,90 the player counts as inside the zone at 100,100, so type 0 fires and type 5
        // does not. At 300,300 the results swap. Type 1 also needs FIRE.
        player.props[8] = 100;
        player.props[9] = 90;
        assertTrue(script(0, bytes).checkTriggers());
        assertFalse(script(5, bytes).checkTriggers());
        assertFalse(script(1, bytes).checkTriggers());  // no fire pressed
        player.props[8] = 300;
        player.props[9] = 300;
        assertFalse(script(0, bytes).checkTriggers());
        assertTrue(script(5, bytes).checkTriggers());

        player.props[3] = 3;                            // the hidden player triggers nothing
        player.props[8] = 100;
        player.props[9] = 90;
        assertFalse(script(0, bytes).checkTriggers());
        // Reset so that the next check fails only because a menu is open.
        player.props[3] = 0;

        GameMenu.pushNode(9);                           // no event while a menu is open
        assertFalse(script(5, bytes).checkTriggers());
        GameMenu.popNode();
    }

    @Test
    public void talkingToTheGuardNeedsFire() {
        // Places the hero near the guard and waits three frames. The zone does not start on its
        // own and stays at 0 until FIRE.
        Game.hero.props[8] = 330;
        Game.hero.props[9] = 280;
        Phone.waitFrames(3);
        ScriptPlayer zone = (ScriptPlayer) Game.actors[1];
        assertEquals(0, zone.props[3]);
        Phone.press(Phone.FIRE);
        assertEquals(1, zone.props[3]);
        assertEquals(3, zone.speaker);
    }

    /**
     * Reads a 114 by 46 region whose corner is 57 pixels left of and 76 above the speaker's screen
     * position.
     */
    private static int[] box(Image image, Actor speaker) {
        int[] rgb = new int[114 * 46];
        image.getRGB(rgb, 0, 114, speaker.props[8] - Camera.getX() - 57, speaker.props[9] - Camera.getY() - 76, 114, 46);
        return rgb;
    }

    @Test
    public void aLongTextGoesOnAfterTheFirstPauseThenTheBoxHides() {
        ScriptPlayer zone = script(9, new byte[] { 3, 10, 0, 2, 0, 0, 0, 0, 26, 0, 80, 26, 0, 80 });
        zone.checkTriggers();
        // Moves the hero, and so the camera, so the elder's box region lies inside the 240 by 320
        // image.
        Game.hero.props[8] = 200;                       // the elder, speaker 2, well in view
        Game.hero.props[9] = 250;
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        for (int i = 0; i < 3; i++) {
            // Repainting the scene before each render means the region holds only this frame's
            // box.
            Game.drawScene(g);
            zone.render(g);                             // the box opens, then shows the text's start
        }
        int[] start = box(image, Game.actors[2]);
        zone.update();
        zone.update();
        Game.drawScene(g);
        zone.render(g);
        int[] rest = box(image, Game.actors[2]);
        // Two updates move the box past the first pause, so its pixels change.
        assertFalse(Arrays.equals(start, rest));
        zone.update();
        zone.update();
        // Two more updates end the script. With the box hidden, the region's corner shows what
        // drawScene paints there.
        assertFalse(zone.active);
        Game.drawScene(g);
        zone.render(g);
        assertEquals(0x8A7A50, box(image, Game.actors[2])[0] & 0xFFFFFF);
    }

    @Test
    public void textStopsAtTheBoxsLinesAndSignsApply() {
        ScriptPlayer zone = script(9, new byte[] { 3, 10, 0, 0, 0, 0, 0, 0, 26, 0, 80, 26, 0, 80 });
        zone.checkTriggers();                           // text 0 has 6 signs, which drawText counts
        Graphics g = Image.createImage(240, 320).getGraphics();
        g.setFont(UiConfig.smallFont);
        // Three widths of 'a' make the threeChars box exactly three characters wide.
        int w = UiConfig.smallFont.charWidth('a');
        short[] threeChars = { 0, 0, (short) (3 * w), 40 };
        short[] wide = { 0, 0, 200, 40 };
        // Signs come in triples whose first value is a character position. Position 99 is beyond
        // every string here, so none of these signs apply.
        short[] none = { 99, 9, 9, 99, 9, 9, 99, 9, 9, 99, 9, 9, 99, 9, 9, 99, 9, 9 };
        // Three characters fit per line, so 1 line draws 3 and 2 lines draw 6. The wide box fits
        // all 8.
        assertEquals(3, zone.drawText(g, "aaaaaaaa", none, 0, 8, 1, threeChars, -1));
        assertEquals(6, zone.drawText(g, "aaaaaaaa", none, 0, 8, 2, threeChars, -1));
        assertEquals(8, zone.drawText(g, "aaaaaaaa", none, 0, 8, 2, wide, 0));

        // The fourth triple, at position 6, has type 1 at signs[10]. The third triple puts a
        // newline at position 5.
        short[] signs = { 1, 2, 1, 3, 3, 0, 5, 0, 0, 6, 1, 0, 99, 9, 9, 99, 9, 9 };
        assertEquals(5, zone.drawText(g, "aaaaaaaaaa", signs, 0, 10, 1, wide, -1));  // newline at 5
        zone.drawText(g, "aaaaaaaaaa", signs, 0, 3, 1, wide, -1);
        // After this short draw the graphics keep the colour and bold font the signs set. The full
        // three-line draw below ends back on smallFont.
        assertEquals(0xC00000, g.getColor());
        assertEquals(UiConfig.boldFont, g.getFont());
        zone.drawText(g, "aaaaaaaaaa", signs, 0, 10, 3, wide, -1);
        assertEquals(UiConfig.smallFont, g.getFont());
        assertEquals(-1, signs[10]);                    // a type 1 sign disables itself
    }
}
