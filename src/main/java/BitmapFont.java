/*
 * Draws text from per-character glyph images, and falls back to the device font when a character
 * has no glyph or when the static enabled flag is off. Each instance reads a header resource that
 * gives the glyph size, a fallback color, the atlas column count and the table of covered
 * characters. Its glyphs are then either cut from one atlas image at load time or kept as encoded
 * bytes and decoded on first draw or through preload. Characters map to glyph slots by binary
 * search over that table. clearCache drops the decoded glyphs of fontSmall and fontMedium so they
 * are rebuilt on next use.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
    /**
     * Glyph size in pixels, overwritten by the header resource; drawString advances glyphSize + 1
     * per character and lifts bottom-anchored text by glyphSize.
     */
    public int glyphSize = 12;
    /**
     * Color set on the Graphics before a character with no glyph is drawn through the device font;
     * it stays set afterwards.
     */
    private int fallbackColor = 0x66FF;
    /**
     * Glyphs per atlas row, used to turn a glyph index into a cell column (index % columns) and
     * row (index / columns).
     */
    private byte columns = 20;
    /**
     * Characters that have glyphs; a character's position here is its glyph index, and indexOf
     * binary-searches it, so it must be in ascending order.
     */
    public char[] charTable;

    /**
     * One image per table entry; in on-demand mode entries stay null until first drawn, and
     * clearCache may null them again.
     */
    public Image[] glyphs = null;
    public boolean loadOnDemand = true;
    /**
     * Encoded image bytes per glyph, indexed like charTable and decoded with Image.createImage
     * when needed; filled only in on-demand mode.
     */
    public byte[][] glyphData;

    // Set to false to disable bitmap font and use standard native font instead
    public static boolean enabled = true;

    private BitmapFont() {
    }

    /**
     * With useBitmap false it clears the static enabled flag, which switches every instance to
     * device-font drawing, and loads nothing.
     */
    private BitmapFont(int fontIndex, boolean onDemand, boolean useBitmap) {
        if (!useBitmap) {
            enabled = useBitmap;
            return;
        }

        loadOnDemand = onDemand;
        loadFont(fontIndex);
    }

    private void loadFont(int fontIndex) {
        try {
            // Header layout: int glyph size, int fallback color, byte column count, int character
            // count, then that many chars.
            DataInputStream dis =
                Game.openResource("fontlist" + fontIndex + ".bin");

            glyphSize = dis.readInt();
            fallbackColor = dis.readInt();
            columns = dis.readByte();
            charTable = new char[dis.readInt()];

            for (int i = 0; i < charTable.length; i++) {
                charTable[i] = dis.readChar();
            }

            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Atlas cells are glyphSize + 4 pixels apart, and each glyph is cut 1 pixel in from its
        // cell corner at cellSize - 2 square; with glyphSize 12 and 20 columns, glyph 25 is cut at
        // (1 + 5*16, 1 + 1*16) = (81, 17), 14 by 14 pixels.
        int cellSize = glyphSize + 4;
        glyphs = new Image[charTable.length];

        if (!loadOnDemand) {
            // Eager mode decodes the whole atlas once and slices every glyph from it.
            Image image = TextRenderer.loadImage("font" + fontIndex);
            for (int j = 0; j < charTable.length; j++) {
                glyphs[j] = Image.createImage(image,
                    1 + (j % columns) * cellSize,
                    1 + (j / columns) * cellSize,
                    cellSize - 2, cellSize - 2,
                    Sprite.TRANS_NONE);
            }
        }

        if (loadOnDemand) {
            glyphData = new byte[charTable.length][];
            try {
                // Glyph resource layout: int count, then for each glyph an int length followed by
                // that many bytes.
                DataInputStream dis = Game.openResource("font" + fontIndex + ".bin");
                int count = dis.readInt();
                // The array is sized again from the count stored in the resource, replacing the
                // one sized from charTable.
                glyphData = new byte[count][];
                for (int i = 0; i < count; i++) {
                    int len = dis.readInt();
                    glyphData[i] = new byte[len];
                    dis.readFully(glyphData[i]);
                }
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes every not-yet-cached glyph of text ahead of time, so later draws of it skip
     * decoding; characters without a glyph are skipped, and nothing happens when bitmap fonts are
     * off or the font was loaded eagerly.
     */
    public static final void preload(BitmapFont font, String text) {
        if (!enabled) return;
        if (!font.loadOnDemand) return;

        int[] charIndices = font.toIndices(text);

        for (int i = 0; i < charIndices.length; i++) {
            if (charIndices[i] != -1 && font.glyphs[charIndices[i]] == null) {
                font.glyphs[charIndices[i]] =
                    Image.createImage(font.glyphData[charIndices[i]],
                        0, font.glyphData[charIndices[i]].length);
            }
        }
    }

    /**
     * Releases decoded glyph images of fontSmall and fontMedium when they are in on-demand mode;
     * their byte data stays, so each glyph is decoded again on its next draw, and fontLarge is
     * untouched.
     */
    public static final void clearCache() {
        if (!enabled) return;

        if (fontSmall.loadOnDemand) {
            for (int i = 0; i < fontSmall.glyphs.length; i++) {
                fontSmall.glyphs[i] = null;
            }
        }

        if (fontMedium.loadOnDemand) {
            for (int i = 0; i < fontMedium.glyphs.length; i++) {
                fontMedium.glyphs[i] = null;
            }
        }
    }

    // Binary search in the charTable (presumed sorted)
    private int indexOf(char ch) {
        // Returns the glyph index or -1 once mid reaches right without a match; with table
        // {'a','c','e'} and 'd', mid 1 holds 'c' < 'd' so left becomes 2, then mid 2 equals right
        // and 'e' differs, giving -1.
        int left = 0;
        int right = charTable.length - 1;

        while (true) {
            int mid = (left + right) / 2;
            if (charTable[mid] == ch) {
                return mid;
            } else if (mid >= right) {
                return -1;
            } else if (charTable[mid] < ch) {
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }
    }

    /**
     * One glyph index per char of text, -1 where the char has no glyph.
     */
    private int[] toIndices(String text) {
        int[] indices = new int[text.length()];
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            indices[i] = indexOf(chars[i]);
        }

        return indices;
    }

    /**
     * Decodes the glyph on first use in on-demand mode and passes anchor straight to drawImage,
     * unlike drawString, which handles only a fixed set of anchors itself.
     */
    public final void drawChar(Graphics g, char ch, int x, int y, int anchor) {
        if (!enabled) {
            g.drawChar(ch, x, y, anchor);
            return;
        }

        int index = indexOf(ch);

        if (index >= 0 && index < charTable.length) {
            if (loadOnDemand && glyphs[index] == null) {
                glyphs[index] = Image.createImage(glyphData[index], 0, glyphData[index].length);
            }
            g.drawImage(glyphs[index], x, y, anchor);
        } else {
            g.setColor(fallbackColor);
            g.drawChar(ch, x, y, anchor);
        }
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (!enabled) {
            g.drawString(text, x, y, anchor);
            return;
        }

        int[] indices = toIndices(text);
        // Every character takes glyphSize + 1 pixels, so 5 chars at size 12 span 65.
        int totalWidth = indices.length * (glyphSize + 1);
        // Bottom anchors treat glyphSize as the text height and move the row up by it.
        int globalOffsetY = glyphSize;
        int globalOffsetX = x;

        int posX = globalOffsetX;
        int posY = y;

        // Any other anchor is placed top-left.
        switch (anchor) {
            case Graphics.TOP | Graphics.RIGHT:
                posX -= totalWidth;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                posY -= globalOffsetY;
                break;
            case Graphics.TOP | Graphics.HCENTER:
            // Centred like TOP | HCENTER with y as the top; drawText adds baseOffset to y for this
            // anchor before calling here.
            case Graphics.BASELINE | Graphics.HCENTER:
                posX -= totalWidth / 2;
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                posX -= totalWidth / 2;
                posY -= globalOffsetY;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                posX -= totalWidth;
                posY -= globalOffsetY;
                break;
        }

        for (int i = 0; i < indices.length; i++) {
            if (indices[i] != -1) {
                if (loadOnDemand && glyphs[indices[i]] == null) {
                    glyphs[indices[i]] =
                        Image.createImage(glyphData[indices[i]], 0, glyphData[indices[i]].length);
                }
                // Anchor 0 places each glyph by its top-left corner at the computed cell.
                g.drawImage(glyphs[indices[i]],
                    posX + i * (glyphSize + 1), posY, 0);
            } else {
                g.setColor(fallbackColor);
                // Fallback chars are drawn one pixel right of where their glyph cell starts.
                g.drawChar(text.charAt(i),
                    1 + posX + i * (glyphSize + 1), posY, 0);
            }
        }
    }

    // anchor:
    // 左上方：0x14, 中上方：0x11, 右上方：0x18, 左方：0x4, 中心：0x3, 右方：0x8, 左下方：0x24, 中下方：0x21, 右下方：0x28
    public final void drawText(Graphics g, String text, int x, int y, int anchor, int anchorH, int anchorV) {
        // With bitmap fonts on, anchorH and anchorV are ignored and drawString does the layout;
        // otherwise all arguments go to TextRenderer.drawText.
        if (enabled) {
            // A baseline anchor moves y by baseOffset.
            if (anchor == (Graphics.BASELINE | Graphics.HCENTER)) {
                y += UiConfig.baseOffset;
            }
            drawString(g, text, x, y, anchor);
            return;
        }
        TextRenderer.drawText(g, text, x, y, anchor, anchorH, anchorV);
    }

    /**
     * Built at class initialisation, each reading its font resources; fontSmall and fontMedium
     * decode glyphs on demand, while fontLarge slices its atlas at load time.
     */
    public static BitmapFont fontSmall = new BitmapFont(0, true, true);
    public static BitmapFont fontMedium = new BitmapFont(1, true, true);
    public static BitmapFont fontLarge = new BitmapFont(2, false, true);
}
