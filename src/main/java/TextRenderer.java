import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text in the native font (g's current font), and the small helpers the game shares. Colors of -1
 * draw no outline or shadow.
 */
public final class TextRenderer {
    /** How far the selected label that does not fit has scrolled, and how long it has waited. */
    public static int scrollOffset;
    public static int scrollTimer;
    /** The help text cut into lines by prepare. */
    public static String[] preparedLines;

    private static final Random random = new Random();

    public static void drawString(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x, y + 1, anchor);
            g.drawString(s, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** The native-font path of BitmapFont.drawText: anchorH and anchorV make the MIDP anchor. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int anchorH, int anchorV) {
        g.drawString(s, x, y, anchorH | anchorV);
    }

    /** Wraps s in the box in g's current color and returns the height of all its lines. */
    public static int drawScrollText(Graphics g, String s, int scroll, int x, int y, int w, int h, int anchor) {
        return drawLines(g, s, scroll, x, y, w, h, anchor, -1, g.getColor());
    }

    public static int drawShadowText(Graphics g, String s, int scroll, int x, int y, int w, int h, int anchor,
            int shadow, int color) {
        return drawLines(g, s, scroll, x, y, w, h, anchor, shadow, color);
    }

    public static int drawShadowTextInRect(Graphics g, String s, int scroll, short[] rect, int anchor, int shadow,
            int color) {
        return drawLines(g, s, scroll, rect[0], rect[1], rect[2], rect[3], anchor, shadow, color);
    }

    /**
     * One line in the rect. A line wider than the rect waits 10 frames, then scrolls to its end and
     * starts again.
     */
    public static void drawTextInRect(Graphics g, String s, short[] rect, int anchor, int color, int outline) {
        int width = g.getFont().stringWidth(s);
        int y = rect[1] + (rect[3] - UiConfig.lineHeight) / 2;
        if (width <= rect[2]) {
            int x = (anchor & Graphics.HCENTER) != 0 ? rect[0] + rect[2] / 2 : rect[0];
            drawString(g, s, x, y, anchor, color, outline);
            return;
        }
        if (++scrollTimer > 10) {
            scrollOffset += 2;
            if (scrollOffset > width - rect[2] + 10) {
                scrollOffset = 0;
                scrollTimer = 0;
            }
        }
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        drawString(g, s, rect[0] - scrollOffset, y, Graphics.TOP | Graphics.LEFT, color, outline);
        g.setClip(0, 0, 240, 320);
    }

    /** A box of showDialog's type sized to the screen's middle, with the text and its buttons. */
    public static void drawMessageBox(Graphics g, String text, String left, String right, int type, int color) {
        int w = type == 3 ? 238 : 210;
        int h = type == 0 ? (UiConfig.lineHeight + 2) * 4 + 3 : type == 3 ? 318 : 145;
        int x = (240 - w) / 2;
        int y = (320 - h) / 2;
        fillPanel(g, x, y, w, h, 7400946);
        g.setColor(1341075);
        g.drawRect(x, y, w, h);
        drawLines(g, text, 0, x + 4, y + 5, w - 8, h - 22, Graphics.TOP | Graphics.HCENTER, -1, color);
        if (left != null) {
            drawString(g, left, x + 4, y + h - 2, Graphics.BOTTOM | Graphics.LEFT, color, 0);
        }
        if (right != null) {
            drawString(g, right, x + w - 4, y + h - 2, Graphics.BOTTOM | Graphics.RIGHT, color, 0);
        }
    }

    /**
     * text wrapped in a box of the given width, centered above the point x, y, at least minHeight and
     * at most maxHeight high, kept on the screen.
     */
    public static void drawTooltip(Graphics g, String text, int width, int x, int y, int minHeight, int maxHeight) {
        int h = wrap(g.getFont(), text, width - 6).size() * (UiConfig.lineHeight + 2) + 6;
        h = Math.max(minHeight, Math.min(h, maxHeight));
        int bx = Math.max(0, Math.min(x - width / 2, 240 - width));
        int by = Math.max(0, y - h);
        fillPanel(g, bx, by, width, h, 592136);
        g.setColor(9496760);
        g.drawRect(bx, by, width, h);
        drawLines(g, text, 0, bx + 3, by + 3, width - 6, h - 6, Graphics.TOP | Graphics.LEFT, -1, 16777215);
    }

    public static void fillPanel(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /** Fills the rect with an ARGB color, alpha included. */
    public static void fillTranslucent(Graphics g, short[] rect, int argb) {
        if (rect[2] <= 0 || rect[3] <= 0) {
            return;
        }
        int[] pixels = new int[rect[2] * rect[3]];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawRGB(pixels, 0, rect[2], rect[0], rect[1], rect[2], rect[3], true);
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException("no image " + name);
        }
    }

    public static boolean pointInRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** Cuts the text into the lines that the screen's width holds. */
    public static void prepare(String text) {
        Vector lines = wrap(UiConfig.smallFont, text, 230);
        preparedLines = new String[lines.size()];
        lines.copyInto(preparedLines);
    }

    /** A big-endian signed number of size bytes. */
    public static int readNumber(byte[] bytes, int at, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (bytes[at + i] & 0xFF);
        }
        int unused = 32 - 8 * size;
        return (value << unused) >> unused;
    }

    public static short[] readShorts(DataInputStream dis) throws IOException {
        short[] values = new short[dis.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dis.readShort();
        }
        return values;
    }

    public static void writeShorts(short[] values, DataOutputStream dos) throws IOException {
        dos.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            dos.writeShort(values[i]);
        }
    }

    /** A random number from 0 to value - 1. */
    public static int computeValue(int value) {
        return value > 0 ? random.nextInt(value) : 0;
    }

    /** Lines of s no wider than width; '\n' also ends a line. */
    public static Vector wrap(Font font, String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                lines.addElement(s.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            if (lineWidth + w > width && i > start) {
                lines.addElement(s.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lines.addElement(s.substring(start));
        return lines;
    }

    private static int drawLines(Graphics g, String s, int scroll, int x, int y, int w, int h, int anchor,
            int shadow, int color) {
        Vector lines = wrap(g.getFont(), s, w);
        int lineHeight = UiConfig.lineHeight + 2;
        int lx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x;
        int a = (anchor & Graphics.HCENTER) != 0 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT;
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.size(); i++) {
            int ly = y + scroll + i * lineHeight;
            if (ly + lineHeight > y && ly < y + h) {
                String line = (String) lines.elementAt(i);
                if (shadow >= 0) {
                    g.setColor(shadow);
                    g.drawString(line, lx + 1, ly + 1, a);
                }
                g.setColor(color);
                g.drawString(line, lx, ly, a);
            }
        }
        g.setClip(0, 0, 240, 320);
        return lines.size() * lineHeight;
    }
}
