/*
 * Checks the first entry into play and the drawn scene. From the title, FIRE reaches play. Holding
 * RIGHT moves the hero, and fixed pixels show the HUD, the hero and the elder, each drawn at its
 * world position minus the camera.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleThenFireEntersPlayWhereTheHeroWalks() {
        Phone.start();
        // The shared game may be past the title already, in which case newGameInPlay reaches play
        // instead.
        if (Game.state == 2 && GameMenu.currentId == -1) {
            assertEquals(13, Game.screenMode);
            Phone.press(Phone.FIRE);
        } else {
            Phone.newGameInPlay();
        }
        assertEquals(Game.playState, Game.state);
        assertEquals(-1, GameMenu.currentId);

        int x = Game.hero.props[8];
        Phone.hold(Phone.RIGHT, 5);
        assertTrue(Game.hero.props[8] > x);

        Image screen = Phone.screen();
        assertEquals(0x8A3A3A, Phone.pixel(screen, 60, 2));   // the HUD
        int heroX = Game.hero.props[8] - Camera.getX();
        int heroY = Game.hero.props[9] - Camera.getY();
        // Samples a pixel 5 above the hero's screen position. The elder below is sampled the same
        // way.
        assertEquals(0x2050C0, Phone.pixel(screen, heroX, heroY - 5));
        Actor elder = Game.actors[2];
        assertEquals(0xA04020, Phone.pixel(screen, elder.props[8] - Camera.getX(), elder.props[9] - Camera.getY() - 5));
    }
}
