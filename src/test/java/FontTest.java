/*
 * Draws into a black 240 by 320 image that is made fresh before each test, after Phone.start.
 * glyph finds a char's cached Image by its index in charTable, and the result is null while that
 * glyph is not loaded. litPixels counts the non-black pixels in a rectangle, ignoring alpha. The
 * tests assert that something was drawn where a glyph should land and nothing elsewhere. The last
 * test checks wrap's line count, readNumber's sign extension and pointInRect's edges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** BitmapFont as LayoutRenderer.drawText uses it, and the text rules of TextRenderer. */
public class FontTest {
    private Image image;
    private Graphics g;

    @Before
    public void blank() {
        Phone.start();
        image = Image.createImage(240, 320);
        g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    private static Image glyph(BitmapFont font, char c) {
        return font.glyphs[new String(font.charTable).indexOf(c)];
    }

    private int litPixels(int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0) {
                count++;
            }
        }
        return count;
    }

    // The HUD, drawn meanwhile by the game, shows 0 to 3 and '/': these tests look at 4 to 9.
    @Test
    public void layoutNumbersComeFromTheGlyphImages() {
        // With the cache cleared, the small '9' only exists once drawText has drawn it.
        BitmapFont.clearCache();
        assertNull(glyph(BitmapFont.fontSmall, '9'));
        LayoutRenderer.drawText(g, "99", new short[] { 10, 10, 60, 20 }, 3);
        assertNotNull(glyph(BitmapFont.fontSmall, '9'));
        assertTrue(litPixels(10, 10, 60, 20) > 10);

        BitmapFont.fontLarge.drawString(g, "5", 100, 100, 20);
        assertNotNull(glyph(BitmapFont.fontLarge, '5'));   // cut from the sheet at load
        assertTrue(litPixels(100, 100, 14, 14) > 10);
    }

    @Test
    public void preloadAndClearCache() {
        BitmapFont.clearCache();
        // Preloading "7x" loads the '7' and no other digit.
        BitmapFont.preload(BitmapFont.fontSmall, "7x");
        assertNotNull(glyph(BitmapFont.fontSmall, '7'));
        assertNull(glyph(BitmapFont.fontSmall, '8'));
        // clearCache drops the small font's glyphs, but the large font keeps its '7'.
        BitmapFont.clearCache();
        assertNull(glyph(BitmapFont.fontSmall, '7'));
        assertNotNull(glyph(BitmapFont.fontLarge, '7'));
    }

    @Test
    public void missingCharsAndDisabledFontsUseTheNativeFont() {
        g.setColor(0x123456);
        BitmapFont.fontSmall.drawChar(g, '9', 10, 10, 20);
        BitmapFont.fontSmall.drawChar(g, '/', 10, 10, 20);
        assertEquals(0x123456, g.getColor());                 // both ends of the char table
        BitmapFont.fontSmall.drawChar(g, ':', 10, 10, 20);
        assertEquals(0xFFFFFF, g.getColor());                 // the fallback color stays set
        g.setColor(0x123456);
        // '.' is not in the table, so drawString falls back too, and the native color is left set.
        BitmapFont.fontSmall.drawString(g, "4.", 10, 10, 20);
        assertEquals(0xFFFFFF, g.getColor());

        BitmapFont.clearCache();
        // enabled is static, so the finally restores it for the other tests. While it is off the
        // native font draws the text and no glyph is cached.
        BitmapFont.enabled = false;
        try {
            g.setColor(0xFFFFFF);
            LayoutRenderer.drawText(g, "8888", new short[] { 10, 40, 80, 20 }, 1);
        } finally {
            BitmapFont.enabled = true;
        }
        assertNull(glyph(BitmapFont.fontSmall, '8'));
        assertTrue(litPixels(10, 40, 80, 20) > 10);
    }

    @Test
    public void anchorsPlaceTheGlyphs() {
        BitmapFont font = BitmapFont.fontSmall;
        // Each glyph advances its size plus a one-pixel gap.
        int advance = font.glyphSize + 1;
        // With TOP | RIGHT the two glyphs end at x 100 and fill the two advances to its left.
        font.drawString(g, "44", 100, 50, Graphics.TOP | Graphics.RIGHT);
        assertTrue(litPixels(100 - 2 * advance, 50, 2 * advance, font.glyphSize) > 10);
        assertEquals(0, litPixels(100, 40, 40, 30));
        font.drawString(g, "44", 100, 150, Graphics.BOTTOM | Graphics.LEFT);
        assertTrue(litPixels(100, 150 - font.glyphSize, 2 * advance, font.glyphSize) > 10);
        assertEquals(0, litPixels(100, 150, 40, 20));
        // Anchor 65 is HCENTER | BASELINE. The first glyph starts one advance left of x, and the
        // top of the glyph sits baseOffset from y.
        font.drawText(g, "44", 100, 250, 65, Graphics.HCENTER, Graphics.BASELINE);
        assertTrue(litPixels(100 - advance, 250 + UiConfig.baseOffset, advance, font.glyphSize) > 10);
    }

    @Test
    public void textWrapsInItsBoxAndTellsItsHeight() {
        // drawScrollText returns lines times lineHeight + 2, which is the spacing that drawLines
        // uses.
        int line = UiConfig.lineHeight + 2;
        int w = UiConfig.smallFont.charWidth('a');
        g.setFont(UiConfig.smallFont);
        assertEquals(2 * line, TextRenderer.drawScrollText(g, "ab\ncd", 0, 0, 0, 100, 100, 20));
        // In a box one 'a' wide, wrap breaks before each later char, because any second char
        // overflows the line, so it makes 4 lines.
        assertEquals(4 * line, TextRenderer.drawScrollText(g, "abcd", 0, 0, 0, w, 100, 20));
        // wrap breaks only when the width is exceeded, so a box four 'a' widths wide holds "abcd"
        // on one line.
        assertEquals(1, TextRenderer.wrap(UiConfig.smallFont, "abcd", 4 * w).size());
        // The single byte 0xFF at index 1 is sign-extended to -1.
        assertEquals(-1, TextRenderer.readNumber(new byte[] { 5, -1 }, 1, 1));
        // 0x01, 0x02 make 0x0102, which is 258. Below it, 0x80, 0x00 is sign-extended to -32768.
        assertEquals(258, TextRenderer.readNumber(new byte[] { 1, 2 }, 0, 2));
        assertEquals(-32768, TextRenderer.readNumber(new byte[] { -128, 0 }, 0, 2));
        // The left and top edges are inside the rect, while x + w (15) is outside.
        assertTrue(TextRenderer.pointInRect(10, 10, 10, 10, 5, 5));
        assertTrue(!TextRenderer.pointInRect(15, 12, 10, 10, 5, 5));
    }
}
