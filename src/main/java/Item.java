/**
 * An equipment (slot 0 to 2) or goods (slot -1) item, with how many of it the hero has. The list
 * below is the game's whole catalogue; an item's id is its index in it.
 */
public final class Item {
    public static final Item[] all = {
        new Item("铁剑", "普通的铁剑，攻击+5", 100, 0, 0, 1, 0, 8, 5, 0),
        new Item("钢刀", "锋利的钢刀，攻击+12，需要5级", 300, 0, 1, 5, 0, 8, 12, 0),
        new Item("皮甲", "结实的皮甲，防御+4", 120, 0, 2, 1, 1, 9, 4, 0),
        new Item("玉佩", "温润的玉佩，身法+3，需要2级", 200, 0, 3, 2, 2, 2, 3, 0),
        new Item("金创药", "恢复50点生命", 30, 0, 0, 0, -1, 4, 50, 1),
        new Item("回气丹", "恢复30点内力", 40, 0, 1, 0, -1, 6, 30, 1),
        new Item("神力散", "一段时间内力量大增", 60, 0, 2, 0, -1, -1, 200, 1),
        new Item("护身符", "一段时间内刀枪不入", 80, 0, 3, 0, -1, -2, 200, 1),
        new Item("密信", "要交给将军的密信，不能使用", 10, 1, 4, 0, -1, 0, 0, -1)
    };

    public final int id;
    private final String name;
    private final String description;
    private final int price;
    private final int type;
    private final int iconId;
    /** The hero's level that equipping it takes. */
    public final int level;
    /** Equipment slot (stats 26 + slot hold the worn id), or -1 for goods. */
    public final int slot;
    /** The stat it raises; for goods below 0, the buff -stat - 1 that it starts. */
    public final int stat;
    public final int value;
    /** The shop that sells it (list 9 + shop), or -1. */
    public final int shop;
    public int amount;

    private static int count;

    private Item(String name, String description, int price, int type, int iconId, int level, int slot, int stat,
            int value, int shop) {
        this.id = count++;
        this.name = name;
        this.description = description;
        this.price = price;
        this.type = type;
        this.iconId = iconId;
        this.level = level;
        this.slot = slot;
        this.stat = stat;
        this.value = value;
        this.shop = shop;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    /** 1: a goods item that cannot be used. */
    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }
}
