import javax.microedition.lcdui.Graphics;

/**
 * Where each screen puts its parts: layout, then element, each x, y, width, height, a color of
 * the palette, cells and time. The art is placeholder rectangles. An element with cells is split
 * into that many boxes, and a frame drawn on it marks its box as the current one (entry, tab,
 * rank). An element with a time plays a sweep of that many frames.
 */
public final class LayoutRenderer {
    private static final int[] palette = {
        0xE0CC98, 0x806020, 0x202020, 0x5A4020, 0x4A6A8A, 0x8A3A3A, 0x3A8A3A, 0xC0A060, 0x606060, 0xE0C040
    };

    private static final short[][][] layouts = new short[15][][];

    private static final int[][] ticks = new int[15][46];

    private static int highlight;

    static {
        // 0: skills
        layouts[0] = new short[20][];
        layouts[0][1] = new short[] { 10, 40, 220, 240, 0, 0, 0 };
        for (int i = 0; i < 4; i++) {
            layouts[0][2 + i] = new short[] { 15, (short) (48 + 40 * i), 210, 38, 1, 0, 0 };
            layouts[0][6 + i] = new short[] { 110, (short) (70 + 40 * i), 110, 10, 2, 0, 0 };
            layouts[0][10 + i] = new short[] { 20, (short) (52 + 40 * i), 90, 16, 0, 0, 0 };
            layouts[0][16 + i] = new short[] { 200, (short) (52 + 40 * i), 16, 16, 4, 0, 0 };
        }
        layouts[0][14] = new short[] { 150, 212, 60, 14, 2, 0, 0 };
        layouts[0][15] = new short[] { 15, 230, 210, 46, 7, 0, 0 };
        // 1: shop
        layouts[1] = new short[11][];
        layouts[1][1] = new short[] { 10, 40, 220, 240, 0, 0, 0 };
        for (int i = 0; i < 3; i++) {
            layouts[1][2 + i] = new short[] { 20, (short) (60 + 30 * i), 120, 20, 0, 0, 0 };
            layouts[1][5 + i] = new short[] { 150, (short) (60 + 30 * i), 70, 20, 0, 0, 0 };
        }
        layouts[1][8] = new short[] { 15, 160, 210, 60, 7, 0, 0 };
        layouts[1][10] = new short[] { 150, 240, 70, 14, 2, 0, 0 };
        // 3: tab icons, the left one 0, 4 or 7 and the right one 2, 9 or 11
        layouts[3] = new short[12][];
        layouts[3][0] = new short[] { 2, 2, 24, 24, 4, 0, 0 };
        layouts[3][4] = new short[] { 2, 2, 24, 24, 5, 0, 0 };
        layouts[3][7] = new short[] { 2, 2, 24, 24, 6, 0, 0 };
        layouts[3][2] = new short[] { 214, 2, 24, 24, 4, 0, 0 };
        layouts[3][9] = new short[] { 214, 2, 24, 24, 5, 0, 0 };
        layouts[3][11] = new short[] { 214, 2, 24, 24, 6, 0, 0 };
        // 4: save and load
        layouts[4] = new short[9][];
        layouts[4][1] = new short[] { 30, 60, 180, 200, 0, 0, 0 };
        layouts[4][2] = new short[] { 30, 66, 180, 20, 1, 0, 0 };
        for (int i = 0; i < 2; i++) {
            layouts[4][3 + i] = new short[] { 45, (short) (100 + 60 * i), 150, 44, 3, 0, 0 };
            layouts[4][5 + i] = new short[] { 51, (short) (110 + 60 * i), 144, 30, 3, 0, 0 };
        }
        layouts[4][7] = new short[] { 30, 60, 180, 4, 9, 0, 0 };
        layouts[4][8] = new short[] { 30, 256, 180, 4, 9, 0, 0 };
        // 6: the bag's action menu, entry 0 at 3 (6 when current) and entry 1 at 2 (7 when current)
        layouts[6] = new short[8][];
        layouts[6][0] = new short[] { 150, 150, 70, 64, 0, 0, 0 };
        layouts[6][1] = new short[] { 150, 150, 70, 8, 9, 0, 0 };
        layouts[6][2] = new short[] { 155, 186, 60, 20, 3, 0, 0 };
        layouts[6][3] = new short[] { 155, 162, 60, 20, 3, 0, 0 };
        layouts[6][4] = new short[] { 150, 210, 70, 4, 9, 0, 0 };
        layouts[6][5] = new short[] { 152, 160, 2, 48, 9, 0, 0 };
        layouts[6][6] = new short[] { 155, 162, 60, 20, 9, 0, 0 };
        layouts[6][7] = new short[] { 155, 186, 60, 20, 9, 0, 0 };
        // 7: the quantity box
        layouts[7] = new short[8][];
        layouts[7][0] = new short[] { 60, 120, 120, 80, 0, 0, 0 };
        layouts[7][1] = new short[] { 60, 120, 120, 8, 9, 0, 0 };
        layouts[7][2] = new short[] { 70, 140, 16, 16, 7, 0, 0 };
        layouts[7][3] = new short[] { 154, 140, 16, 16, 7, 0, 0 };
        layouts[7][4] = new short[] { 90, 138, 60, 20, 7, 0, 0 };
        layouts[7][5] = new short[] { 90, 168, 60, 20, 3, 0, 0 };
        layouts[7][6] = new short[] { 90, 138, 60, 20, 3, 0, 0 };
        layouts[7][7] = new short[] { 90, 168, 60, 20, 3, 0, 0 };
        // 8: the HUD
        layouts[8] = new short[19][];
        layouts[8][1] = new short[] { 0, 0, 240, 40, 5, 0, 0 };
        layouts[8][2] = new short[] { 2, 2, 36, 36, 3, 0, 0 };
        layouts[8][7] = new short[] { 2, 40, 36, 10, 0, 0, 0 };
        layouts[8][8] = new short[] { 204, 4, 32, 32, 4, 0, 0 };
        layouts[8][9] = new short[] { 40, 36, 160, 2, 9, 0, 0 };
        layouts[8][10] = new short[] { 200, 2, 2, 36, 9, 0, 0 };
        layouts[8][11] = new short[] { 44, 6, 100, 6, 5, 0, 0 };
        layouts[8][12] = new short[] { 44, 16, 100, 6, 4, 0, 0 };
        layouts[8][13] = new short[] { 44, 27, 100, 4, 2, 0, 0 };
        layouts[8][14] = new short[] { 150, 4, 48, 10, 0, 0, 0 };
        layouts[8][15] = new short[] { 152, 20, 12, 12, 6, 0, 0 };
        layouts[8][16] = new short[] { 168, 20, 12, 12, 7, 0, 0 };
        layouts[8][17] = new short[] { 204, 36, 32, 4, 2, 4, 0 };
        layouts[8][18] = new short[] { 90, 44, 60, 14, 9, 0, 12 };
        // 9: the stats panel and its pages
        layouts[9] = new short[5][];
        layouts[9][1] = new short[] { 20, 60, 200, 200, 0, 0, 0 };
        for (int i = 0; i < 3; i++) {
            layouts[9][2 + i] = new short[] { 30, 90, 180, 160, (short) (3 + i), 0, 0 };
        }
        // 11: the quest log
        layouts[11] = new short[19][];
        layouts[11][1] = new short[] { 10, 40, 220, 24, 0, 2, 0 };
        for (int i = 0; i < 5; i++) {
            layouts[11][6 + i] = new short[] { 15, (short) (70 + 24 * i), 210, 22, 1, 0, 0 };
            layouts[11][11 + i] = new short[] { 20, (short) (72 + 24 * i), 200, 18, 0, 0, 0 };
        }
        layouts[11][17] = new short[] { 15, 70, 210, 150, 0, 0, 0 };
        layouts[11][18] = new short[] { 20, 75, 200, 140, 0, 0, 0 };
        // 12: the pause menu's four entries
        layouts[12] = new short[2][];
        layouts[12][1] = new short[] { 70, 100, 100, 120, 0, 4, 0 };
        // 13: attributes
        layouts[13] = new short[15][];
        layouts[13][1] = new short[] { 10, 40, 220, 250, 0, 0, 0 };
        layouts[13][2] = new short[] { 20, 50, 60, 80, 3, 0, 0 };
        layouts[13][3] = new short[] { 90, 50, 130, 16, 0, 0, 0 };
        for (int i = 0; i < 8; i++) {
            layouts[13][4 + i] = new short[] { 100, (short) (72 + 16 * i), 110, 14, 2, 0, 0 };
        }
        layouts[13][12] = new short[] { 20, 204, 200, 8, 2, 0, 0 };
        layouts[13][13] = new short[] { 20, 220, 120, 16, 0, 0, 0 };
        layouts[13][14] = new short[] { 150, 220, 60, 16, 8, 6, 0 };
        // 14: the bag, its 28 cells (16 to 43) 7 by 4
        layouts[14] = new short[46][];
        layouts[14][1] = new short[] { 5, 30, 230, 285, 0, 0, 0 };
        for (int i = 0; i < 6; i++) {
            layouts[14][2 + i] = new short[] { 90, (short) (36 + 14 * i), 60, 12, 2, 0, 0 };
        }
        layouts[14][8] = new short[] { 160, 36, 70, 12, 2, 0, 0 };
        layouts[14][9] = new short[] { 90, 124, 140, 6, 2, 0, 0 };
        layouts[14][10] = new short[] { 160, 52, 70, 14, 0, 0, 0 };
        layouts[14][11] = new short[] { 160, 68, 70, 14, 8, 6, 0 };
        for (int i = 0; i < 3; i++) {
            layouts[14][12 + i] = new short[] { (short) (160 + 24 * i), 90, 20, 20, 2, 0, 0 };
        }
        layouts[14][15] = new short[] { 10, 136, 220, 18, 1, 2, 0 };
        for (int i = 0; i < 28; i++) {
            layouts[14][16 + i] = new short[] { (short) (12 + 31 * (i % 7)), (short) (160 + 31 * (i / 7)), 28, 28, 2, 0, 0 };
        }
        layouts[14][44] = new short[] { 0, 0, 0, 0, 9, 0, 0 };
        layouts[14][45] = new short[] { 10, 36, 70, 90, 3, 0, 0 };
    }

    /** The stored element: its first four values are the rect. */
    public static short[] getRect(short layout, short element) {
        return layouts[layout][element];
    }

    public static short[] getRectCopy(int layout, int element) {
        short[] e = layouts[layout][element];
        return new short[] { e[0], e[1], e[2], e[3] };
    }

    /** While the highlight is not 0, element texts are outlined in it and scroll when too long. */
    public static void setHighlight(int color) {
        highlight = color;
    }

    /** Frame -1 draws the element as it is; another frame marks that cell as current. */
    public static void drawElement(Graphics g, int layout, int element, int frame) {
        short[] e = layouts[layout][element];
        g.setClip(0, 0, 240, 320);
        g.setColor(palette[e[4]]);
        g.fillRect(e[0], e[1], e[2], e[3]);
        if (e[6] > 0) {
            if (++ticks[layout][element] > e[6]) {
                ticks[layout][element] = 1;
            }
            g.setColor(0xFFFFFF);
            g.fillRect(e[0], e[1] + e[3] - 2, e[2] * ticks[layout][element] / e[6], 2);
        }
        if (e[5] > 0 && frame >= 0) {
            boolean across = e[2] >= e[3];
            int cellW = across ? e[2] / e[5] : e[2];
            int cellH = across ? e[3] : e[3] / e[5];
            for (int i = 0; i < e[5]; i++) {
                int cellX = e[0] + (across ? i * cellW : 0);
                int cellY = e[1] + (across ? 0 : i * cellH);
                g.setColor(i == frame ? 0xFFE080 : 0);
                g.drawRect(cellX + 1, cellY + 1, cellW - 3, cellH - 3);
                if (i == frame) {
                    g.fillRect(cellX + 3, cellY + 3, cellW - 6, cellH - 6);
                }
            }
        }
    }

    /** True once the element's timed sweep has played through. */
    public static boolean isAnimationDone(int layout, int element) {
        return ticks[layout][element] >= layouts[layout][element][6];
    }

    /** The text in the element, or from x, y where they are not -1, with an outline unless -1. */
    public static void drawElementText(Graphics g, int layout, int element, int x, int y, int color, String text,
            int outline) {
        short[] rect = getRectCopy(layout, element);
        if (x >= 0) {
            rect[0] = (short) x;
        }
        if (y >= 0) {
            rect[1] = (short) y;
        }
        g.setClip(0, 0, 240, 320);
        if (highlight != 0) {
            TextRenderer.drawTextInRect(g, text, rect, Graphics.TOP | Graphics.LEFT, color,
                    outline >= 0 ? outline : highlight);
        } else {
            TextRenderer.drawString(g, text, rect[0], rect[1] + (rect[3] - UiConfig.lineHeight) / 2,
                    Graphics.TOP | Graphics.LEFT, color, outline);
        }
    }

    /** Numbers and the like in BitmapFont.fontSmall, placed in the rect by the anchor. */
    public static void drawText(Graphics g, String s, short[] rect, int anchor) {
        BitmapFont font = BitmapFont.fontSmall;
        g.setClip(0, 0, 240, 320);
        int x = rect[0];
        int h = Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0) {
            x += rect[2] / 2;
            h = Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += rect[2];
            h = Graphics.RIGHT;
        }
        int y = rect[1];
        if ((anchor & Graphics.VCENTER) != 0) {
            y += (rect[3] - font.glyphSize) / 2;
        }
        font.drawText(g, s, x, y, Graphics.TOP | h, h, Graphics.TOP);
    }

    /** Mode 0 wraps the text in the element; mode 1 is one line that scrolls when too long. */
    public static void drawTextBlock(Graphics g, String text, int layout, int element, int color, int shadow,
            int mode) {
        short[] rect = getRectCopy(layout, element);
        if (mode == 1) {
            TextRenderer.drawTextInRect(g, text, rect, Graphics.TOP | Graphics.LEFT, color, shadow);
        } else {
            TextRenderer.drawShadowTextInRect(g, text, 0, rect, Graphics.TOP | Graphics.LEFT, shadow, color);
        }
    }

    /** The element's art as a frame around rect. */
    public static void drawFrame(Graphics g, short[] rect, int layout, int element) {
        g.setClip(0, 0, 240, 320);
        g.setColor(palette[layouts[layout][element][4]]);
        g.drawRect(rect[0] - 1, rect[1] - 1, rect[2] + 1, rect[3] + 1);
        g.drawRect(rect[0] - 2, rect[1] - 2, rect[2] + 3, rect[3] + 3);
    }

    /** Icons 2000 and up are equipment, 2500 and up goods, 3000 and up skills. */
    public static void drawIcon(Graphics g, int id, short[] rect) {
        int group = id >= 3000 ? 0x3060C0 : id >= 2500 ? 0x30A040 : 0xA06030;
        g.setClip(0, 0, 240, 320);
        g.setColor(group + (id % 500) * 0x101810);
        g.fillRect(rect[0] + 2, rect[1] + 2, rect[2] - 4, rect[3] - 4);
    }
}
