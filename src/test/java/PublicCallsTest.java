/*
 * Calls GameMenu's static helpers directly from play and checks what they leave behind. Pushing
 * node 1 wraps the help text into TextRenderer.preparedLines no wider than 230 pixels. Node 14 on
 * statsPage 1 paints a known colour. drawTabIcons colours the outer tabs according to its
 * argument. The dialog grows in steps toward a target size and is centred when full.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** GameMenu's calls with no screen of their own. */
public class PublicCallsTest {
    @Test
    public void helpStatsPanelTabIconsAndDialogGrowth() {
        Phone.newGameInPlay();
        GameMenu.pushNode(1);
        StringBuffer help = new StringBuffer();
        for (int i = 0; i < TextRenderer.preparedLines.length; i++) {
            help.append(TextRenderer.preparedLines[i]);
            assertTrue(UiConfig.smallFont.stringWidth(TextRenderer.preparedLines[i]) <= 230);
        }
        assertEquals(Game.helpText, help.toString());
        // The help text is one line exactly when it fits in 230 pixels, and more than one line
        // when it does not.
        assertEquals(UiConfig.smallFont.stringWidth(Game.helpText) > 230, TextRenderer.preparedLines.length > 1);
        GameMenu.popNode();

        Game.statsPage = 1;
        GameMenu.pushNode(14);
        assertEquals(0x4A6A8A, Phone.pixel(Phone.screen(), 100, 150));
        GameMenu.popNode();

        Image image = Image.createImage(240, 320);
        GameMenu.drawTabIcons(image.getGraphics(), 131584);
        assertEquals(0x3A8A3A, Phone.pixel(image, 10, 10));
        assertEquals(0x4A6A8A, Phone.pixel(image, 220, 10));
        GameMenu.drawTabIcons(image.getGraphics(), 131587);
        assertEquals(0x4A6A8A, Phone.pixel(image, 10, 10));
        assertEquals(0x8A3A3A, Phone.pixel(image, 220, 10));

        GameMenu.setTargetSize(100, 200);
        int grows = 0;
        while (grows < 10 && GameMenu.growDialog()) {
            grows++;
        }
        // Four growDialog calls report progress before the dialog is full. It is then centred:
        // (240 - 100) / 2 = 70 and (320 - 200) / 2 = 60.
        assertEquals(4, grows);
        assertTrue(GameMenu.isFullySized());
        assertEquals(70, GameMenu.dialogX);
        assertEquals(60, GameMenu.dialogY);
        // A new target after growth clears isFullySized, so the dialog has to grow again.
        GameMenu.setTargetSize(120, 120);
        assertFalse(GameMenu.isFullySized());
    }
}
