/*
 * Covers the quest log, menu 8, which the right soft key opens from play. The first test scrolls
 * the first tab's eight entries, opens and closes a description, switches tab with RIGHT and
 * closes the log back to play. The second test works the pager byte array alone: 12 items on 5-row
 * pages, scrolling down, wrapping at both ends, then the short and empty cases.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestLogTest {
    @Test
    public void tabsRowsPagingAndDescriptions() {
        Phone.newGameInPlay();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(8, GameMenu.currentId);
        assertEquals(8, GameMenu.questEntries.length);
        assertEquals("下山(未完成)", GameMenu.questEntries[0][0]);
        assertEquals("送信(未提交)", GameMenu.questEntries[2][0]);
        assertEquals("拜见长老(已完成)", GameMenu.questEntries[4][0]);

        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        // Six DOWN presses from row 0 reach row 6. Offset 2 keeps row 6 as the last of five
        // visible rows: 6 - 5 + 1 = 2.
        assertEquals(6, GameMenu.getAbsoluteIndex(GameMenu.listState));
        assertEquals(2, GameMenu.getPageOffset(GameMenu.listState));   // rows 2 to 6 in view
        Phone.press(Phone.FIRE);
        assertEquals(6, GameMenu.selectedIndex);
        // Descriptions are the second text of each pair in Game.questTexts, so entry 6 uses index
        // 13.
        assertEquals(Game.questTexts[6 * 2 + 1], GameMenu.questEntries[6][1]);
        Phone.press(Phone.SOFT_RIGHT);                  // closes the description only
        assertEquals(8, GameMenu.currentId);

        Phone.press(Phone.RIGHT);
        // The other tab holds 2 entries, starting with the fifth entry of the first tab, and its
        // cursor starts again at row 0.
        assertEquals(2, GameMenu.questEntries.length);
        assertEquals("拜见长老(已完成)", GameMenu.questEntries[0][0]);
        assertEquals(0, GameMenu.getAbsoluteIndex(GameMenu.listState));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(-1, GameMenu.currentId);
        assertTrue(Game.state == Game.playState);
    }

    @Test
    public void pagerScrollsFivePerPageAndWrapsAtBothEnds() {
        Phone.start();
        byte[] pager = new byte[9];
        GameMenu.initPager(pager, 12, 5, (byte) -1, (byte) 2, 0);
        assertEquals(3, pager[2]);
        assertEquals(5, GameMenu.getPageSize(pager));
        for (int i = 0; i < 9; i++) {
            GameMenu.moveCursorDown(pager);
            assertEquals(i + 1, GameMenu.getAbsoluteIndex(pager));
            // The offset stays 0 until the cursor passes row 4, then trails it by four. At i = 8
            // the cursor is on row 9 and the offset is 5.
            assertEquals(Math.max(0, i - 3), GameMenu.getPageOffset(pager));
        }
        GameMenu.moveCursorDown(pager);
        GameMenu.moveCursorDown(pager);
        assertEquals(11, GameMenu.getAbsoluteIndex(pager));
        GameMenu.moveCursorDown(pager);
        // Going down past row 11 wraps to 0, and going up from 0 wraps back to 11. The offset
        // becomes 12 - 5 = 7 so rows 7 to 11 fill the page.
        assertEquals(0, GameMenu.getAbsoluteIndex(pager));
        GameMenu.moveCursorUp(pager);
        assertEquals(11, GameMenu.getAbsoluteIndex(pager));
        assertEquals(7, GameMenu.getPageOffset(pager));

        GameMenu.initPager(pager, 3, 5, (byte) -1, (byte) 2, 0);
        // The page size is capped by the item count, so 3 items give a 3-row page, and going up
        // from row 0 wraps to row 2.
        assertEquals(3, GameMenu.getPageSize(pager));
        GameMenu.moveCursorUp(pager);
        assertEquals(2, GameMenu.getAbsoluteIndex(pager));
        GameMenu.initPager(pager, 0, 5, (byte) -1, (byte) 2, 0);
        // Zero items are accepted and give a page size and a count of 0.
        assertEquals(0, GameMenu.getPageSize(pager));
        assertEquals(0, GameMenu.getItemCount(pager));
    }
}
