/*
 * Saves through the system entry of the pause menu, screen 111, into record stores named szsg_Name
 * plus the slot number, then loads through the title's load screen, 13. Before each test the game
 * is reset and the stores for slots 1 and 2 are deleted, so each slot starts empty. Some tests
 * write stores by hand, either a header record alone or a header followed by a one-byte record.
 * These show that a failed overwrite, an empty slot and an unreadable slot each open their own
 * dialog and leave the menu where it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveLoadTest {
    @Before
    public void emptySlots() {
        Phone.newGameInPlay();
        for (int slot = 1; slot <= 2; slot++) {
            try {
                // Slot numbers start at 1, and slot n uses the store named szsg_Name followed by
                // n.
                RecordStore.deleteRecordStore("szsg_Name" + slot);
            } catch (Exception e) {
                // no such store
            }
        }
    }

    private static void answerDialog(int key) {
        assertTrue(GameMenu.dialogOpen);
        // Gives the dialog six frames before the answering key is pressed.
        Phone.waitFrames(6);
        Phone.press(key);
        assertFalse(GameMenu.dialogOpen);
    }

    private static void openSaveScreen() {
        Phone.openPauseEntry(3);
        assertEquals(111, GameMenu.currentId);
    }

    @Test
    public void savedGameLoadsBackFromTheTitle() {
        openSaveScreen();
        assertEquals("无存档", Game.getSaveLabels()[0]);
        // Values are changed in hero stats and props, variables, quest states, two actors and
        // skill levels, so the load check covers each of these. stats[11] also shows up in the
        // slot label.
        Game.hero.stats[11] = 777;
        Game.hero.props[8] = 123;
        Game.variables[3] = 5;
        Game.questStates[0] = 'd';
        Game.actors[2].props[8] = 210;
        Game.actors[0].props[8] = 205;                 // a ScriptPlayer keeps its props too
        SkillTable.levels[3] = 1;
        Phone.press(Phone.FIRE);                      // an empty slot saves at once
        assertEquals("九宫山 等级3 金币777", Game.getSaveLabels()[0]);
        assertTrue(Game.saveExists[0]);
        answerDialog(Phone.SOFT_LEFT);

        // The overwrite with 888 is declined with SOFT_RIGHT, so the label still shows 777.
        Game.hero.stats[11] = 888;
        Phone.press(Phone.FIRE);                      // a used one asks first
        assertEquals("九宫山 等级3 金币777", Game.getSaveLabels()[0]);
        answerDialog(Phone.SOFT_RIGHT);
        assertEquals("九宫山 等级3 金币777", Game.getSaveLabels()[0]);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(-1, GameMenu.currentId);

        Game.newGame();
        Game.setState((byte) 2);                      // the title, as the phone starts it
        Phone.waitFrames(1);
        // The right soft key on the title opens load screen 13. FIRE then loads slot 1, where the
        // cursor starts, and enters play.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(13, GameMenu.currentId);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameMenu.currentId);
        assertEquals(Game.playState, Game.state);
        assertEquals(777, Game.hero.stats[11]);
        assertEquals(123, Game.hero.props[8]);
        assertEquals(5, Game.variables[3]);
        assertEquals('d', Game.questStates[0]);
        assertEquals(210, Game.actors[2].props[8]);
        assertEquals(205, Game.actors[0].props[8]);
        assertEquals(1, SkillTable.levels[3]);
        // After loading, the equipment table maps key "0" to the very same instance as
        // Item.all[0].
        assertEquals(Item.all[0], Game.hero.equipmentTable.get("0"));
    }

    @Test
    public void aFailedOverwriteSaysSoOnce() throws Exception {
        RecordStore store = RecordStore.openRecordStore("szsg_Name1", true);
        // A two-byte length of 2 followed by the characters x and y, which the slot label reads
        // back as xy.
        byte[] header = { 0, 2, 'x', 'y' };
        store.addRecord(header, 0, header.length);     // no game record to overwrite
        store.closeRecordStore();
        openSaveScreen();
        Phone.press(Phone.FIRE);
        Phone.waitFrames(6);
        Phone.press(Phone.SOFT_LEFT);                  // overwrite
        answerDialog(Phone.SOFT_LEFT);                 // the error, which closes
        assertEquals(111, GameMenu.currentId);
        // Opening with create set to false throws if the store is gone, so this also checks that
        // the failed save did not delete it.
        RecordStore.openRecordStore("szsg_Name1", false).closeRecordStore();   // the failed save left it open
    }

    @Test
    public void emptyAndUnreadableSlotsSaySo() throws Exception {
        RecordStore store = RecordStore.openRecordStore("szsg_Name2", true);
        byte[] header = { 0, 2, 'x', 'y' };
        store.addRecord(header, 0, header.length);
        // The second record is only one byte, which makes slot 2 unreadable. Slot 1 has no store
        // at all.
        store.addRecord(new byte[] { 1 }, 0, 1);
        store.closeRecordStore();
        Game.setState((byte) 2);
        Phone.waitFrames(1);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("xy", Game.getSaveLabels()[1]);

        Phone.press(Phone.FIRE);
        // Slot 1 was deleted before the test, so FIRE there gives the no-data dialog. DOWN to slot
        // 2 then gives the read error.
        assertTrue(GameMenu.saveNoDataDialog);
        answerDialog(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(GameMenu.readErrorDialog);
        answerDialog(Phone.SOFT_LEFT);
        assertEquals(13, GameMenu.currentId);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(-1, GameMenu.currentId);
        // Closing the load screen returns to the title, not to play.
        assertEquals(2, Game.state);
    }
}
