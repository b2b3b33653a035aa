import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class HudTest {
    @Before
    public void play() {
        Phone.newGameInPlay();
    }

    @Test
    public void barsCooldownBuffsAndEffect() {
        GameState hero = Game.hero;
        hero.stats[4] = 60;                             // half of 120
        hero.cooldown = 150;
        Image screen = Phone.screen();
        assertEquals(0x8A3A3A, Phone.pixel(screen, 44 + 45, 8));
        assertEquals(0, Phone.pixel(screen, 44 + 55, 8));
        assertEquals(0x3060C0, Phone.pixel(screen, 220, 8));     // the skill icon
        assertTrue(Phone.pixel(screen, 220, 32) != 0x3060C0);    // under its cooldown

        hero.buffActive[0] = true;
        hero.buffTimers[0] = 20;
        boolean shown = false;
        boolean hidden = false;
        for (int i = 0; i < 9; i++) {
            boolean drawn = Phone.pixel(Phone.screen(), 158, 26) == 0x3A8A3A;
            shown |= drawn;
            hidden |= !drawn;
            Phone.waitFrames(1);
        }
        assertTrue(shown && hidden);                    // blinks once under 30
        Phone.waitFrames(15);
        assertFalse(hero.buffActive[0]);

        GameMenu.effectActive = true;
        // In play the talk trigger forgets the frame's keys before the HUD is drawn, so the HUD is
        // drawn here with key 1 down; a frame of the game may come between, hence the tries.
        Image image = Image.createImage(240, 320);
        for (int i = 0; i < 10 && !GameMenu.effectShown; i++) {
            KeyInput.keyDown(16);
            KeyInput.nextFrame();
            GameMenu.drawStatusPanel(image.getGraphics(), 0);
            KeyInput.keyUp(16);
        }
        assertTrue(GameMenu.effectShown);
        for (int i = 0; i < 40 && GameMenu.effectActive; i++) {
            Phone.waitFrames(1);
        }
        assertFalse(GameMenu.effectActive);                 // its element played through
        GameMenu.effectShown = false;
    }
}
