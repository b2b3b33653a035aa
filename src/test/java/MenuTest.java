/*
 * Each test starts from a new game in play and presses simulated keys. It then reads GameMenu's
 * static state to check the result: currentId, subState, the inventory's cursor and scroll, the
 * dialog flags and statLabels. It also reads the hero's stats, which start at 80 of 120 in
 * stats[4] and 500 gold in stats[11]. A currentId of -1 together with playState means play has
 * resumed, and 9 is the pause menu. select moves the bag's focus to a tab and an item from
 * wherever the last step left it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The pause menu, the attributes, the bag and the shops, reached from play. */
public class MenuTest {
    @Before
    public void play() {
        Phone.newGameInPlay();
    }

    @Test
    public void pauseMenuOpensEachEntryAndBackReturnsToPlay() {
        // Pause entries 0 to 3 open screens 3, 5, 7 and 111. The first three go back to the menu
        // (9) on the right soft key and need a second press to resume, while entry 3 resumes
        // straight away.
        int[] screens = { 3, 5, 7, 111 };
        for (int entry = 0; entry < 4; entry++) {
            Phone.openPauseEntry(entry);
            assertEquals(screens[entry], GameMenu.currentId);
            Phone.press(Phone.SOFT_RIGHT);
            if (entry < 3) {
                assertEquals(9, GameMenu.currentId);
                Phone.press(Phone.SOFT_RIGHT);
            }
            assertEquals(-1, GameMenu.currentId);
            assertEquals(Game.playState, Game.state);
        }
    }

    @Test
    public void attributesShowTheHerosNumbers() {
        Phone.openPauseEntry(0);
        assertEquals(3, GameMenu.currentId);
        assertEquals("80/120", GameMenu.statLabels[8]);
        assertEquals("500", GameMenu.statLabels[5]);
        // the experience bar, 40 of 100, is drawn yellow up to 40% of its width
        short[] bar = LayoutRenderer.getRect((short) 13, (short) 12);
        // The two samples, at 35% and 45% of the bar's width, fall on either side of the 40% fill
        // edge, one pixel below its top.
        assertEquals(0xFFFF00, Phone.pixel(Phone.screen(), bar[0] + bar[2] * 35 / 100, bar[1] + 1));
        assertEquals(0xE0CC98, Phone.pixel(Phone.screen(), bar[0] + bar[2] * 45 / 100, bar[1] + 1));
    }

    /**
     * When subState is 1, UP first returns to the tabs. At most two RIGHT presses reach the tab,
     * DOWN enters the list, LEFT walks back to the first item (scroll + cursor 0), and RIGHT walks
     * to the wanted item. The loop limits keep a missing item from hanging the test, and the
     * assert then fails.
     */
    private static void select(int tab, Item wanted) {
        if (GameMenu.subState == 1) {
            Phone.press(Phone.UP);
        }
        for (int i = 0; i < 2 && GameMenu.bagTabState[0] != tab; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.DOWN);
        for (int i = 0; i < 9 && GameMenu.inventory.scroll + GameMenu.inventory.cursor > 0; i++) {
            Phone.press(Phone.LEFT);
        }
        for (int i = 0; i < 9 && GameMenu.inventory.getSelected() != wanted; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(wanted, GameMenu.inventory.getSelected());
    }

    @Test
    public void bagEquipsUsesAndSells() {
        Phone.openPauseEntry(1);
        GameState hero = Game.hero;

        select(0, Item.all[1]);                      // the sword of level 5
        // These two FIRE presses try to equip the sword. Its level requirement raises
        // reqLevelDialog, and stats[26] stays -1, with nothing worn.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.reqLevelDialog);
        assertEquals(-1, hero.stats[26]);
        Phone.press(Phone.SOFT_RIGHT);

        // Wearing item 0 must add exactly 5 to this attack value in stats[8], and taking it off
        // must restore it.
        int attack = hero.stats[8];
        select(0, Item.all[0]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(0, hero.stats[26]);
        assertEquals(attack + 5, hero.stats[8]);

        Phone.press(Phone.FIRE);                       // worn: asks to take it off
        assertTrue(GameMenu.unequipDialog);
        Phone.press(Phone.FIRE);
        assertEquals(-1, hero.stats[26]);
        assertEquals(attack, hero.stats[8]);

        select(1, Item.all[4]);                      // 3 medicines heal 50 HP each
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // 80 HP plus 50 is capped at the 120 maximum, and the stock drops from 3 to 2.
        assertEquals(120, hero.stats[4]);
        assertEquals(2, Item.all[4].getAmount());

        Phone.press(Phone.FIRE);                       // sell 2 of them for half their price
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);                      // no more than the hero has
        Phone.press(Phone.FIRE);
        assertEquals(0, Item.all[4].getAmount());
        // Two medicines at half of 30 each bring 30 gold: 500 becomes 530.
        assertEquals(500 + 2 * 30 / 2, hero.stats[11]);
        assertEquals("530", GameMenu.statLabels[5]);  // the bag's gold

        select(1, Item.all[8]);                      // the letter cannot be used
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.cannotUseDialog);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameMenu.cannotUseDialog);
        // The second SOFT_RIGHT leaves the bag for the pause menu.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(9, GameMenu.currentId);
    }

    @Test
    public void shopBuysWhatTheGoldPaysFor() {
        // '#' opens shop screen 12 straight from play.
        Phone.press('#');
        assertEquals(12, GameMenu.currentId);
        Phone.press(Phone.DOWN);                       // the MP pills, 40 each
        assertEquals(Item.all[5], GameMenu.inventory.getSelected());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // The hero held 2 pills and bought 3 at 40 gold each, which costs 120.
        assertEquals(2 + 3, Item.all[5].getAmount());
        assertEquals(500 - 3 * 40, Game.hero.stats[11]);

        // 30 gold is less than one 40-gold pill, so the purchase must fail and leave the gold and
        // stock unchanged.
        Game.hero.stats[11] = 30;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.notEnoughMoneyDialog);
        assertEquals(5, Item.all[5].getAmount());
        assertEquals(30, Game.hero.stats[11]);
        Phone.press(Phone.SOFT_RIGHT);
        // The first SOFT_RIGHT closes the dialog, and the second leaves the shop straight back to
        // play, not to the pause menu.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(-1, GameMenu.currentId);
        assertEquals(Game.playState, Game.state);
    }

    @Test
    public void shopCursorStopsAtTheListsEnds() {
        // In the shop that '*' opens, UP at the first item keeps the selection there.
        Phone.press('*');
        Phone.press(Phone.UP);
        assertEquals(Item.all[0], GameMenu.inventory.getSelected());
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        // Five DOWN presses stop at the fourth item, which is index 3, scroll 1 plus cursor 2, so
        // the extra presses do nothing.
        assertEquals(Item.all[3], GameMenu.inventory.getSelected());
        assertEquals(2, GameMenu.inventory.cursor);
        assertEquals(1, GameMenu.inventory.scroll);
        Phone.press(Phone.SOFT_RIGHT);
    }
}
