/**
 * The hero's four skills. A skill's level is 0 while it is not learned, then 1 to 3, the top.
 */
public final class SkillTable {
    private static final String[] names = { "九宫剑法", "铁布衫", "凌波步", "狮子吼" };
    private static final String[] descriptions = {
        "九宫山的入门剑法，出剑迅捷。",
        "运气护体，减少所受的伤害。",
        "轻身功夫，行走如飞。",
        "一声长啸，震慑四周的敌人。"
    };
    // The experience that each level takes to reach the next; level 0 shows the first cap, and the
    // top level keeps the last, which the skill screen shows as a full bar.
    private static final short[][] levelExperience = {
        { 50, 50, 100, 100 }, { 60, 60, 120, 120 }, { 80, 80, 160, 160 }, { 100, 100, 200, 200 }
    };
    public static final byte[] levels = new byte[4];

    public static String getName(int skill) {
        return names[skill];
    }

    public static String getDescription(int skill) {
        return descriptions[skill];
    }

    public static boolean isLearned(int skill) {
        return levels[skill] > 0;
    }

    public static boolean isMaxLevel(int skill) {
        return levels[skill] >= 3;
    }

    /** Stat k at the skill's level: k 11 is the experience that the next level takes, 0 at the top. */
    public static int getStat(int skill, int k) {
        if (k == 11 && isMaxLevel(skill)) {
            return 0;
        }
        return getLevelStat(skill, levels[skill], k);
    }

    /** Only the experience, stat 11, is kept per level. */
    public static int getLevelStat(int skill, int level, int k) {
        return k == 11 ? levelExperience[skill][level] : 0;
    }

    public static void levelUp(byte skill) {
        levels[skill]++;
        Game.hero.stats[51 + skill] = Game.hero.skillRemainder;
    }
}
