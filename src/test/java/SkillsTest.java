/*
 * Opens the skills screen, menu 7, from the pause menu and spends points on skills with FIRE. The
 * cursor field mirrors the menu row, starting at 0 and wrapping after four skills, so selectSkill
 * only ever presses DOWN. The checks cover a single press, levelling up at the cap with the excess
 * carried over, and a held key that repeats. They also cover the dialogs for a skill not learned,
 * a skill at its top level and too few points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SkillsTest {
    @Before
    public void openSkills() {
        Phone.newGameInPlay();
        Phone.openPauseEntry(2);
        assertEquals(7, GameMenu.currentId);
    }

    /**
     * JUnit makes a new instance for each test, so this starts at 0 to match the freshly opened
     * screen.
     */
    private int cursor;

    private void selectSkill(int skill) {
        while (cursor != skill) {
            Phone.press(Phone.DOWN);
            cursor = (cursor + 1) % 4;
        }
    }

    private static void answerDialog() {
        assertTrue(GameMenu.dialogOpen);
        Phone.waitFrames(6);
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(GameMenu.dialogOpen);
        Phone.waitFrames(1);
    }

    @Test
    public void pointsFillTheBarAndLevelTheSkillUpAtItsCap() {
        GameState hero = Game.hero;
        Phone.press(Phone.FIRE);
        // One press moves 2 points from stats[24] into skill 0's stats[51]: 40 becomes 38 and 20
        // becomes 22.
        assertEquals(22, hero.stats[51]);
        assertEquals(38, hero.stats[24]);

        // From 49, two more points cross the cap of 50. The skill rises to level 2 and 49 + 2 - 50
        // = 1 carries over.
        hero.stats[51] = 49;
        Phone.press(Phone.FIRE);
        assertEquals(2, SkillTable.levels[0]);
        assertEquals(1, hero.stats[51]);                // the experience past the cap of 50
        assertEquals(100, SkillTable.getStat(0, 11));
        answerDialog();

        selectSkill(1);
        int points = hero.stats[24];
        Phone.hold(Phone.FIRE, 4);
        assertTrue(points - hero.stats[24] >= 3 + 4);   // held: repeated, more each frame
        // stats[52] starts at 60 and rises by exactly what stats[24] lost.
        assertEquals(60 + points - hero.stats[24], hero.stats[52]);
    }

    @Test
    public void notLearnedTopLevelAndTooFewPointsEachSaySo() {
        GameState hero = Game.hero;
        selectSkill(2);
        Phone.press(Phone.FIRE);
        answerDialog();
        // Skill 2 is already at its top level, and skill 3, at level 0, is not learned. Both
        // refuse with a dialog and spend nothing, so 40 points remain.
        assertEquals(3, SkillTable.levels[2]);
        assertEquals(0, hero.stats[53]);

        selectSkill(3);
        Phone.press(Phone.FIRE);
        answerDialog();
        assertEquals(0, SkillTable.levels[3]);
        assertEquals(40, hero.stats[24]);

        selectSkill(0);
        // With a single point left, that point still goes in, taking 20 to 21, and a dialog
        // follows.
        hero.stats[24] = 1;
        Phone.press(Phone.FIRE);
        assertEquals(0, hero.stats[24]);
        assertEquals(21, hero.stats[51]);               // the one point left went in
        answerDialog();
        // The right soft key returns to pause menu 9.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(9, GameMenu.currentId);
    }
}
