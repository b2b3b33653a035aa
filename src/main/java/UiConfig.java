/*
 * Shared UI constants: device fonts, text metrics taken from the small font, and static string
 * tables for place names, story pages, soldier ranks and troop types.
 */
import javax.microedition.lcdui.Font;

public final class UiConfig {
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /**
     * One pixel less than the small font's height, so a 16-pixel font gives 15.
     */
    public static final int lineHeight = smallFont.getHeight() - 1;
    /**
     * Width of one full-width CJK character in the small font.
     */
    public static final int charWidth = smallFont.stringWidth("宽");
    private static final int baseline = smallFont.getBaselinePosition();
    /**
     * Baseline minus half the line height, so baseline 13 and lineHeight 15 give 13 - 7 = 6;
     * BitmapFont.drawText adds this to y for BASELINE | HCENTER text.
     */
    public static final int baseOffset = baseline - (lineHeight >> 1);

    // Rectangle [x, y, width, height]; not used
    private static final int[] viewportClip = new int[]{0, 0, 240, 320};

    /**
     * Index 0 and the trailing entries are empty strings.
     */
    public static final String[] placeNames = new String[]{
            "", "九宫山室内", "九宫山", "九宫山脚下", "城镇", "美人坡", "上古迷阵",
            "九阴村", "九阴村野外", "九阴洞", "金轮国野外", "金轮国", "金轮国皇宫",
            "室内", "商店", "", "", "", "", "", "", "", "", "", "", "", ""
    };

    public static String indent = "  ";

    public static String[][] storyTexts = new String[][]{
        {"战争终于结束了。帝国千年难得一遇的内战也终于告终。卡扎尔将一辈子被关在帝国的监牢里，等待他的将会是无尽的深渊与惩罚。帝国万岁。帝国上将，卡奈希尔，记摘自《勇敢与鲜血——终章》"},
        {"战争终于结束了。帝国千年难得一遇的内战也终于告终。卡扎尔将一辈子被关在帝国的监牢里，等待他的将会是无尽的深渊与惩罚。帝国万岁。帝国上将，卡奈希尔，记摘自《勇敢与鲜血——终章》"}
    };

    public static final String[] soldierRanks  = new String[]{"列兵", "军士长", "士官长", "准将", "统帅", "大元帅"};
    public static final String[] troopTypes  = new String[]{"民兵", "长矛兵", "刀盾兵", "弓箭手", "火弓手", "劲弩手", "攻城弩车"};
}
