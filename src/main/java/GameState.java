import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The player character. stats: 0 level, 4/5 HP and max, 6/7 MP and max, 10/23 experience and the
 * next level's, 11 gold, 24 skill points, 26 to 28 the worn items' ids (-1 none), 51 to 54 the
 * skills' experience, 55 rank, 58 current skill; 2, 8, 9, 33, 37 and 56/57 are shown as they are.
 */
public final class GameState extends Actor {
    public int[] stats = new int[60];
    /** The equipment the hero has, by item id as a String. */
    public Hashtable equipmentTable = new Hashtable();
    /** Animations of the hero: 6 is the portrait's. */
    public short[] spriteData = new short[7];
    public short[] spriteOffsets = new short[2];
    /** The current skill's cooldown, counting down from 180. */
    public int cooldown;
    public boolean[] buffActive = new boolean[2];
    public int[] buffTimers = new int[2];
    public int skillRemainder;

    public boolean equip(Item item) {
        if (stats[0] < item.level) {
            return false;
        }
        int worn = stats[26 + item.slot];
        if (worn != -1) {
            unequip(Item.all[worn]);
        }
        stats[26 + item.slot] = item.id;
        stats[item.stat] += item.value;
        return true;
    }

    public void unequip(Item item) {
        stats[26 + item.slot] = -1;
        stats[item.stat] -= item.value;
    }

    public boolean isEquipped(Item item) {
        return item.slot >= 0 && stats[26 + item.slot] == item.id;
    }

    /** A goods item heals the stat it names, up to the stat's maximum, or starts a buff. */
    public void useItem(Item item) {
        if (item.stat < 0) {
            buffActive[-item.stat - 1] = true;
            buffTimers[-item.stat - 1] = item.value;
        } else {
            stats[item.stat] = Math.min(stats[item.stat] + item.value, stats[item.stat + 1]);
        }
        item.amount--;
    }

    public void addItem(Item item) {
        item.amount++;
        equipmentTable.put(String.valueOf(item.id), item);
    }

    public void addGoods(Item item) {
        item.amount++;
    }

    public void sellEquipment(Item item, int count) {
        item.amount -= count;
        if (item.amount <= 0) {
            item.amount = 0;
            equipmentTable.remove(String.valueOf(item.id));
        }
    }

    public void sellItems(Item item, int count) {
        item.amount = Math.max(0, item.amount - count);
    }

    public void addGold(int gold) {
        stats[11] += gold;
    }

    public int getSkillPoints() {
        return stats[24];
    }

    public void setSkillRemainder(int experience) {
        skillRemainder = experience;
    }

    /** The hidden player triggers nothing. */
    public boolean canTrigger() {
        return props[3] != 3;
    }

    /** The hero's head in the HUD, frame 0 of the portrait animation. */
    public void draw(Graphics g) {
        Game.animations[spriteData[6]].drawFrame(g, 0, 0, 20, 36, false, spriteOffsets);
    }
}
