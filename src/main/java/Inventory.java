import java.util.Vector;

/**
 * The one item list that the bag and the shops show: a snapshot of the items, taken by loadList and
 * refresh, with the cursor (row in view) and the scroll (first row in view).
 */
public final class Inventory {
    public static final Inventory instance = new Inventory();

    public int cursor;
    public int scroll;
    private final Vector items = new Vector();
    private int listId;
    private int viewRows;
    private int step;

    /** 5 the hero's goods, 6 the hero's equipment, 9 the equipment shop, 10 the goods shop. */
    public void loadList(int id, boolean reset) {
        listId = id;
        items.removeAllElements();
        for (int i = 0; i < Item.all.length; i++) {
            Item item = Item.all[i];
            boolean wanted;
            if (id == 5) {
                wanted = item.slot < 0 && item.amount > 0;
            } else if (id == 6) {
                wanted = item.slot >= 0 && item.amount > 0;
            } else {
                wanted = item.shop == id - 9;
            }
            if (wanted) {
                items.addElement(item);
            }
        }
        // The bag is a grid of 7 by 4 cells; a shop shows 3 rows.
        viewRows = id < 9 ? 28 : 3;
        step = id < 9 ? 7 : 1;
        if (reset) {
            cursor = 0;
            scroll = 0;
        } else if (scroll + cursor >= items.size()) {
            cursor = 0;
            scroll = 0;
            moveTo(items.size() - 1);
        }
    }

    public void refresh() {
        loadList(listId, false);
    }

    public int getCount() {
        return items.size();
    }

    public Item getAt(int index) {
        return (Item) items.elementAt(index);
    }

    public Item getSelected() {
        if (items.size() == 0) {
            return null;
        }
        return getAt(scroll + cursor);
    }

    public int getVisibleRows() {
        return Math.min(viewRows, items.size() - scroll);
    }

    /** The bag: left and right move one cell, down one row of the grid. */
    public void updateCursor() {
        if (KeyInput.isPressed(4)) {
            moveTo(scroll + cursor - 1);
        } else if (KeyInput.isPressed(8)) {
            moveTo(scroll + cursor + 1);
        } else if (KeyInput.isPressed(2)) {
            moveTo(scroll + cursor + step);
        }
    }

    /** A shop: up and down move one row. */
    public void update() {
        if (KeyInput.isPressed(1)) {
            moveTo(scroll + cursor - 1);
        } else if (KeyInput.isPressed(2)) {
            moveTo(scroll + cursor + 1);
        }
    }

    // The cursor stays put at the list's ends; the view scrolls by a row to keep it in sight.
    private void moveTo(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        while (index < scroll) {
            scroll -= step;
        }
        while (index >= scroll + viewRows) {
            scroll += step;
        }
        cursor = index - scroll;
    }
}
