/*
 * Runs the in-game menu screens (attribute panel, bag, skill allocation, quest records, main menu,
 * shop, load and save slots), along with a shared popup dialog and HUD drawing. Screens are
 * numeric ids kept on a 15-entry stack: pushNode enters a screen and runs its setup,
 * refreshCurrent runs the update routine of the top id, and drawStack paints the stacked ids from
 * bottom to top. Menu cursors live in small byte arrays. setPageCounts and navigateCursor handle
 * simple menus; initPager, pollNavigation and moveCursorUp/Down handle paged lists. All state is
 * static, so per-screen flags decide which overlay takes input on a given call. showDialog,
 * updateDialog and drawDialog form a separate popup that screens wait on by polling dialogResult.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    /**
     * Shared list model behind the bag and shop screens; loadList chooses which list it holds, and
     * getSelected, cursor and scroll address its visible rows.
     */
    public static Inventory inventory = Inventory.instance;
    public static final String[] tabTitles = { "物品", "装备", "特殊" };
    /**
     * Simple-menu state over the three tabTitles, set up as horizontal in the static block.
     */
    public static byte[] pageState = new byte[3];
    /**
     * Set by showDialog and cleared by updateDialog when a soft key or confirm key closes the
     * popup.
     */
    public static boolean dialogOpen = false;
    private static int dialogWidth;
    private static int dialogHeight;
    /**
     * Result of the last popup: 0 while it is open, 1 for the 4096 key on a left label, 2 for the
     * 8192 key on a right label, 3 for the 128 or 16384 key on a left label. Screens that opened a
     * popup stay blocked until this turns positive.
     */
    public static int dialogResult;
    /**
     * Size the popup must grow to before its text and labels are drawn and before updateDialog
     * accepts keys; showDialog picks it per type.
     */
    private static int dialogMinWidth;
    private static int dialogMinHeight;
    private static String dialogMessage;
    private static String dialogLeftText;
    private static String dialogRightText;
    /**
     * Vertical text offset in pixels, always 0 or negative: scrolling up adds one line and is
     * capped at 0, scrolling down subtracts one line.
     */
    private static int textScroll;
    /**
     * Message height reported by the last drawDialog call; updateDialog compares it with the
     * visible area to decide whether scrolling is possible.
     */
    private static int textHeight;
    public static int dialogType;
    /**
     * Corner and sizes of the second grow animation driven by setTargetSize and growDialog, kept
     * apart from the popup's own dialogWidth and dialogHeight.
     */
    public static int dialogX;
    public static int dialogY;
    public static int currentWidth;
    public static int currentHeight;
    public static int targetWidth;
    public static int targetHeight;
    /**
     * Screen ids taken from the stack: currentId is the top entry or -1 when the stack is empty,
     * previousId the entry below it or -1.
     */
    public static int previousId;
    public static int currentId;
    /**
     * Screen-id stack with room for 15 entries; stackTop is the index of the top entry and -1 when
     * empty.
     */
    private static int[] stack;
    private static int stackTop;
    /**
     * Character whose stats the menus read and change; setGame assigns it, and the setup routines
     * of several screens point it at Game.hero.
     */
    private static GameState game;
    /**
     * Scratch rectangle (x, y, width, height) reused by the draw routines; they edit fields only
     * on rectangles taken from getRectCopy.
     */
    private static short[] tmpRect;
    private static int frameCounter;
    /**
     * Display strings that refreshStatLabels builds from game.stats, either single values or
     * current/max pairs.
     */
    public static String[] statLabels;
    /**
     * Two-value buffer that getFrameBounds fills for the portrait frame; its first value is passed
     * on to drawFrame.
     */
    private static short[] portraitAnim;
    /**
     * Horizontal two-entry menu for the bag tabs: tab 0 loads list 6 and equips or sells
     * equipment, tab 1 loads list 5 and uses or sells items.
     */
    public static byte[] bagTabState;
    /**
     * Bag focus: 0 means keys steer the tab menu, 1 means they steer the item grid.
     */
    public static byte subState;
    public static boolean reqLevelDialog;
    public static boolean unequipDialog;
    private static String unequipPrompt;
    /**
     * Sell-count box; quantity runs from 1 up to the selected item's amount.
     */
    private static boolean quantityMode;
    private static int quantity;
    public static boolean cannotUseDialog;
    private static String cannotUseText;
    /**
     * Two-entry action popup in the bag; actionCursor 0 equips or uses the item, 1 opens the
     * sell-count box.
     */
    private static boolean actionMenuOpen;
    private static int actionCursor;
    private static byte[] skillMenuState;
    private static int selectedSkill;
    /**
     * Points added to a skill per confirm; reset to 2 when the 20480 key is not held and raised by
     * one on every call while it is held.
     */
    public static int skillPoints;
    /**
     * Each of these four flags marks a popup the skill screen is waiting on; while any is set,
     * updateSkillMenu ignores other input until dialogResult is positive.
     */
    private static boolean pointsShortDialog;
    private static boolean maxLevelDialog;
    private static boolean skillUpDialog;
    private static boolean notLearnedDialog;
    private static byte[] equipMenuState;
    /**
     * Horizontal tab menu of the record screen: tab 0 lists active quests, tab 1 finished ones.
     */
    public static byte[] questTabState;
    /**
     * One row per quest: [0] is its title with a status suffix, [1] its detail text.
     */
    public static String[][] questEntries;
    /**
     * Paged-list state for questEntries, using the layout described at initPager.
     */
    public static byte[] listState;
    /**
     * True while the detail text of questEntries[selectedIndex] replaces the list.
     */
    private static boolean detailOpen;
    public static int selectedIndex;
    private static byte[] mainMenuState;
    private static String[] menuLabels;
    public static int mainMenuCursor;
    private static byte pendingMenu;
    /**
     * 0 shows list 9 and buys through addItem; 1 shows list 10 and buys through addGoods.
     */
    public static byte shopMode;
    private static boolean quantityDialog;
    public static boolean notEnoughMoneyDialog;
    private static String notEnoughMoneyText;
    /**
     * Purchase count shown in the quantity box, kept between 1 and 999.
     */
    private static int buyQuantity;
    public static boolean saveNoDataDialog;
    public static boolean readErrorDialog;
    /**
     * effectActive plays layout element 18 + effectOffset until its animation ends; effectShown,
     * once a key press sets it during that time, draws Game's effect with the same offset.
     */
    public static boolean effectActive;
    public static boolean effectShown;
    public static int effectOffset;
    private static boolean overwriteDialog;
    private static boolean saveErrorDialog;
    private static boolean saveDoneFlag;
    private static boolean saveOkDialog;
    /**
     * Selected slot, 0 or 1; load and save calls use the 1-based id saveSlot + 1.
     */
    private static int saveSlot;
    /**
     * Labels for the two save slots, refreshed from Game after headers are read or a slot is
     * marked used.
     */
    private static String[] slotLabels;
    public static boolean overlayActive;

    static {
        // The three tabs run horizontally; the main menu set up below runs vertically.
        setPageCounts(pageState, tabTitles.length, 0);
        dialogType = 0;
        stack = new int[15];
        // -1 marks an empty stack, and currentId -1 means no screen is active, so refreshCurrent
        // dispatches to nothing.
        stackTop = -1;
        currentId = -1;
        statLabels = new String[13];
        portraitAnim = new short[2];
        bagTabState = new byte[3];
        reqLevelDialog = false;
        unequipDialog = false;
        unequipPrompt = "已装备物品，是否卸载？";
        quantity = 1;
        cannotUseDialog = false;
        cannotUseText = "不能使用";
        skillMenuState = new byte[3];
        selectedSkill = -1;
        skillPoints = 1;
        equipMenuState = new byte[3];
        questTabState = new byte[3];
        listState = new byte[9];
        selectedIndex = 0;
        menuLabels = new String[] { "属性", "背包", "技能", "系统" };
        mainMenuState = new byte[3];
        setPageCounts(mainMenuState, menuLabels.length, 1);
        shopMode = 0;
        quantityDialog = false;
        notEnoughMoneyDialog = false;
        notEnoughMoneyText = "金币不足";
        buyQuantity = 1;
        effectActive = false;
        effectShown = false;
        effectOffset = 0;
        overlayActive = false;
    }

    // Pager layout: [0] row in view, [1] page, [2] page count, [3] rows per page,
    // [4] rows on last page, [8] view offset.
    public static final void initPager(byte[] pager, int count, int perPage, byte firstCol, byte lastCol, int extra) {
        // Every field is a byte, so row counts and indices must stay within 127; cursor, page and
        // view offset all start at zero.
        pager[0] = 0;
        pager[1] = 0;
        pager[7] = (byte) extra;
        // The page count rounds up, and the last-page row count is the remainder, or a full page
        // when the count divides evenly. Example: 12 rows at 5 per page gives 3 pages with 2 on
        // the last; 10 rows gives 2 pages with 5 on the last; 0 rows gives 0 pages and 0.
        byte pageCount = (byte) (count / perPage);
        if (count % perPage != 0) {
            pageCount++;
        }
        pager[2] = pageCount;
        pager[3] = (byte) perPage;
        byte rem = (byte) (count % perPage);
        if (count != 0 && count % perPage == 0) {
            rem = pager[3];
        }
        pager[4] = rem;
        pager[5] = firstCol;
        pager[6] = lastCol;
        pager[8] = 0;
    }

    public static final void resetCursor(byte[] pager) {
        pager[0] = 0;
        pager[1] = 0;
    }

    /**
     * Rebuilds the total from the layout as full pages times rows per page plus the last page's
     * rows: 3 pages of 5 with 2 on the last gives 2*5+2 = 12. A pager with no pages reports 0.
     */
    public static final int getItemCount(byte[] pager) {
        if (pager[2] == 0) {
            return 0;
        }
        return (pager[2] - 1) * pager[3] + pager[4];
    }

    /**
     * Paged-list input. Key 2 moves down and returns -5, key 1 moves up and returns -4, the 20480
     * key returns -1, the 8192 or 32768 key returns -2, and anything else returns -3. Moves are
     * checked first; on a list with no pages they return -3 without touching the cursor.
     */
    public static final int pollNavigation(byte[] nav) {
        if (KeyInput.isPressed(2)) {
            if (nav[2] <= 0) {
                return -3;
            }
            moveCursorDown(nav);
            return -5;
        }
        if (KeyInput.isPressed(1)) {
            if (nav[2] <= 0) {
                return -3;
            }
            moveCursorUp(nav);
            return -4;
        }
        if (KeyInput.isPressed(20480)) {
            return -1;
        }
        if (!KeyInput.isPressed(8192) && !KeyInput.isPressed(32768)) {
            return -3;
        }
        return -2;
    }

    /**
     * Rows shown on the current page: pager[4] on the last page, pager[3] on the others, 0 for an
     * empty list.
     */
    public static final byte getPageSize(byte[] pager) {
        if (pager[2] == 0) {
            return 0;
        }
        if (pager[1] == pager[2] - 1) {
            return pager[4];
        }
        return pager[3];
    }

    /**
     * Index into the whole list, computed as page start plus view offset plus row: page 1 at 5 per
     * page, offset 0, row 2 gives 7. getPageOffset is the same sum without the row.
     */
    public static final byte getAbsoluteIndex(byte[] pager) {
        return (byte) (pager[1] * pager[3] + pager[8] + pager[0]);
    }

    public static final byte getPageOffset(byte[] pager) {
        return (byte) (pager[1] * pager[3] + pager[8]);
    }

    // Simple menu: [0] cursor, [1] item count, [2] 0 = horizontal, 1 = vertical.
    public static final void setPageCounts(byte[] pager, int count, int orientation) {
        pager[0] = 0;
        pager[1] = (byte) count;
        pager[2] = (byte) orientation;
    }

    /**
     * Simple-menu input that returns a direction code: -7 and -6 for keys 4 and 8, -4 and -5 for
     * keys 1 and 2, -1 for the 20480 key, -2 for 8192 or 32768, else -3. Only keys along the
     * menu's orientation move the cursor (4/8 when horizontal, 1/2 when vertical). Cross-axis keys
     * just report their code so callers can use them, as the bag does with -5. Later checks
     * overwrite earlier results, so the 20480 key wins over any move.
     */
    public static final int navigateCursor(byte[] nav) {
        int result = -3;
        if ((nav[2] == 0 && KeyInput.isPressed(4)) || (nav[2] == 1 && KeyInput.isPressed(1))) {
            // Decrements first, then wraps below 0 to the last entry: with 3 entries, cursor 0
            // becomes 2.
            nav[0] = --nav[0] < 0
                    ? (byte) (nav[1] - 1) : nav[0];
            if (nav[2] == 0) {
                result = -7;
            }
            if (nav[2] == 1) {
                result = -4;
            }
        }
        if ((nav[2] == 0 && KeyInput.isPressed(8)) || (nav[2] == 1 && KeyInput.isPressed(2))) {
            // Wraps past the last entry to 0: with 3 entries, cursor 2 becomes 0.
            nav[0] = ++nav[0] > nav[1] - 1 ? (byte) 0 : nav[0];
            if (nav[2] == 0) {
                result = -6;
            }
            if (nav[2] == 1) {
                result = -5;
            }
        }
        if ((nav[2] == 0 && KeyInput.isPressed(1)) || (nav[2] == 1 && KeyInput.isPressed(4))) {
            if (nav[2] == 0) {
                result = -4;
            }
            if (nav[2] == 1) {
                result = -7;
            }
        }
        if ((nav[2] == 0 && KeyInput.isPressed(2)) || (nav[2] == 1 && KeyInput.isPressed(8))) {
            if (nav[2] == 0) {
                result = -5;
            }
            if (nav[2] == 1) {
                result = -6;
            }
        }
        if (KeyInput.isPressed(20480)) {
            result = -1;
        } else if (KeyInput.isPressed(8192) || KeyInput.isPressed(32768)) {
            result = -2;
        }
        return result;
    }

    /**
     * Opens the popup at zero size so updateDialog grows it toward the type's minimum before keys
     * count; text scroll and result both start at 0.
     */
    public static final void showDialog(String message, String leftText, String rightText, int type) {
        dialogMessage = message;
        dialogLeftText = leftText;
        dialogRightText = rightText;
        if (leftText == "") {
            dialogLeftText = null;
        }
        if (rightText == "") {
            dialogRightText = null;
        }
        dialogWidth = 0;
        dialogHeight = 0;
        dialogResult = 0;
        dialogOpen = true;
        textScroll = 0;
        dialogType = type;
        // Type 0 fits four text lines plus a 3-pixel margin, types 1 and 4 use 210 by 145, and
        // type 3 nearly fills the screen. Any other type keeps the minimum sizes set by the
        // previous call.
        switch (type) {
            case 0:
                dialogMinWidth = 210;
                dialogMinHeight = (UiConfig.lineHeight + 2) * 4 + 3;
                break;
            case 1:
            case 4:
                dialogMinWidth = 210;
                dialogMinHeight = 145;
                break;
            case 3:
                dialogMinWidth = 238;
                dialogMinHeight = 318;
                break;
        }
    }

    public static final void drawDialog(Graphics graphics) {
        // Centres the popup in a 240 by 320 area, using its current size, which may still be
        // growing.
        int dx = (240 - dialogWidth) / 2;
        int dy = (320 - dialogHeight) / 2;

        // The panel fill and three nested one-pixel outlines are drawn on every call, so a growing
        // popup appears as an empty frame.
        TextRenderer.fillPanel(graphics, dx + 3, dy + 3, dialogWidth - 4, dialogHeight - 4, 7400946);
        drawRectColor(graphics, dx, dy, dialogWidth, dialogHeight, 2303268);
        drawRectColor(graphics, dx + 1, dy + 1, dialogWidth - 2, dialogHeight - 2, 9496760);
        drawRectColor(graphics, dx + 2, dy + 2, dialogWidth - 4, dialogHeight - 4, 1341075);

        // Text and labels wait until both minimum sizes are reached, the same point at which
        // updateDialog starts reading keys.
        if (dialogWidth < dialogMinWidth || dialogHeight < dialogMinHeight) {
            return;
        }

        graphics.setColor(15132164);

        if (dialogMessage != null) {
            int topOffset = 0;
            // Type 3 pushes the text 25 pixels lower; the text area also leaves 22 pixels at the
            // bottom for the soft-key labels.
            if (dialogType == 3) {
                topOffset += 25;
            }

            // Type 4 renders left-aligned scrolling text and the other types use centred shadow
            // text; both return the text height that is kept in textHeight for scrolling.
            if (dialogType == 4) {
                textHeight = TextRenderer.drawScrollText(graphics, dialogMessage, textScroll, dx + 3, dy + topOffset + 5,
                        dialogWidth - 8, dialogHeight - 22 - topOffset, Graphics.TOP | Graphics.LEFT);
            } else {
                textHeight = TextRenderer.drawShadowText(graphics, dialogMessage, textScroll, dx + 3, dy + topOffset + 5,
                        dialogWidth - 8, dialogHeight - 22 - topOffset, Graphics.TOP | Graphics.HCENTER, 6961408,
                        16777215);
            }
        }

        if (dialogLeftText != null) {
            // Soft-key labels sit in the bottom corners; a null label is neither drawn nor
            // accepted by updateDialog.
            TextRenderer.drawString(graphics, dialogLeftText, dx + 4, dy + dialogHeight - 2,
                    Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
        }

        if (dialogRightText != null) {
            TextRenderer.drawString(graphics, dialogRightText, (dx + dialogWidth) - 4, dy + dialogHeight - 2,
                    Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
        }
    }

    public static final void updateDialog() {
        // Grow phase: both sides grow 50 pixels per call and clamp to the minimum, so a width
        // target of 210 goes 50, 100, 150, 200, 210. Keys are cleared so nothing pressed during
        // growth acts on the popup.
        if (dialogWidth < dialogMinWidth || dialogHeight < dialogMinHeight) {
            dialogWidth += 50;
            if (dialogWidth > dialogMinWidth) {
                dialogWidth = dialogMinWidth;
            }
            dialogHeight += 50;
            if (dialogHeight > dialogMinHeight) {
                dialogHeight = dialogMinHeight;
            }
            KeyInput.clear();
            return;
        } else {
            // Each closing branch clears keys so the screen that opened the popup does not also
            // react to the same press.
            if (KeyInput.isPressed(4096) && dialogLeftText != null) {
                dialogResult = 1;
                dialogOpen = false;
                KeyInput.clear();
                return;
            }
            if (KeyInput.isPressed(8192) && dialogRightText != null) {
                dialogResult = 2;
                dialogOpen = false;
                KeyInput.clear();
                return;
            }

            // For type 3, the 128 and 16384 keys close nothing but still take this branch, so
            // scrolling is skipped on that call.
            if ((KeyInput.isPressed(128) || KeyInput.isPressed(16384)) && dialogLeftText != null) {
                if (dialogType != 3) {
                    dialogResult = 3;
                    dialogOpen = false;
                    KeyInput.clear();
                    return;
                }
            } else if (KeyInput.isPressed(1)) {
                // Scrolling applies only when the text is at least as tall as the visible area
                // (height minus 22). Up adds one line of lineHeight + 2 and stops at offset 0.
                if (textHeight >= dialogHeight - 22) {
                    textScroll += UiConfig.lineHeight + 2;
                    if (textScroll > 0) {
                        textScroll = 0;
                        return;
                    }
                }
            } else if (KeyInput.isPressed(2) && textHeight >= dialogHeight - 22
                    && (Math.abs(textScroll) + (dialogHeight - 22)) < textHeight) {
                textScroll -= UiConfig.lineHeight + 2;
                return;
            }
        }
    }

    /**
     * Starts the second grow animation from zero size; growDialog then enlarges it toward width
     * and height.
     */
    public static final void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        dialogX = 0;
        dialogY = 0;
        currentWidth = 0;
        currentHeight = 0;
    }

    /**
     * Adds 60 to both sides per call, clamps each side to its target and recentres in the 240 by
     * 320 area. Returns true while it grew and false once both targets are met. Example target 200
     * by 100: 60x60, 120x100, 180x100, 200x100, then false.
     */
    public static final boolean growDialog() {
        if (currentWidth >= targetWidth && currentHeight >= targetHeight) {
            return false;
        }
        currentWidth += 60;
        currentHeight += 60;
        if (currentWidth > targetWidth) {
            currentWidth = targetWidth;
        }
        if (currentHeight > targetHeight) {
            currentHeight = targetHeight;
        }
        dialogX = (240 - currentWidth) / 2;
        dialogY = (320 - currentHeight) / 2;
        return true;
    }

    public static final boolean isFullySized() {
        if (currentWidth == targetWidth && currentHeight == targetHeight) {
            return true;
        }
        return false;
    }

    public static final void setGame(GameState state) {
        game = state;
    }

    /**
     * Requires game to be set through setGame first. Pairs such as stats[10]/stats[23] render as
     * current/max, for example "30/120". Draw code reads these strings, so stat changes appear
     * only after this runs again.
     */
    public static final void refreshStatLabels() {
        statLabels[0] = String.valueOf(game.stats[8]);
        statLabels[1] = String.valueOf(game.stats[9]);
        statLabels[2] = String.valueOf(game.stats[37]);
        statLabels[3] = String.valueOf(game.stats[2]);
        statLabels[4] = String.valueOf(game.stats[33]);
        statLabels[5] = String.valueOf(game.stats[11]);
        statLabels[6] = String.valueOf(game.stats[0]);
        statLabels[7] = game.stats[10] + "/" + game.stats[23];
        statLabels[8] = game.stats[4] + "/" + game.stats[5];
        statLabels[9] = game.stats[6] + "/" + game.stats[7];
        statLabels[12] = game.stats[56] + "/" + game.stats[57];
    }

    /**
     * Runs the update routine of the top screen only; screens below it on the stack are drawn by
     * drawStack but receive no input.
     */
    public static final void refreshCurrent() {
        updateScreen(currentId);
    }

    /**
     * Paints from the bottom of the stack up, so the top screen is drawn last, over the ones
     * beneath it.
     */
    public static final void drawStack(Graphics graphics) {
        for (int idx = 0; idx <= stackTop; idx++) {
            drawScreen(graphics, stack[idx]);
        }
    }

    // Re-entering a screen already on the stack unwinds back to it.
    public static final void pushNode(int screenId) {
        // Searches from the bottom. A hit drops every entry above it and recomputes previousId
        // from the new top; a miss appends screenId. Either way enterScreen runs, so re-entering a
        // screen resets its state. Example: with stack 9, 5, pushNode(9) leaves the stack as 9
        // with previousId -1.
        boolean found = false;
        int idx = 0;
        while (idx <= stackTop) {
            if (stack[idx] != screenId) {
                idx++;
            } else {
                found = true;
                stackTop = idx;
                currentId = stack[stackTop];
                if (stackTop > 0) {
                    previousId = stack[stackTop - 1];
                } else {
                    previousId = -1;
                }
                break;
            }
        }
        if (!found) {
            previousId = currentId;
            currentId = screenId;
            stackTop++;
            stack[stackTop] = currentId;
        }
        enterScreen(currentId);
    }

    /**
     * popNode does not call enterScreen, so the screen it reveals keeps its state. Popping an
     * empty stack leaves stackTop and currentId at -1.
     */
    public static final void popNode() {
        stackTop--;
        if (stackTop >= 0) {
            currentId = stack[stackTop];
            if (stackTop > 0) {
                previousId = stack[stackTop - 1];
            } else {
                previousId = -1;
            }
        } else {
            currentId = -1;
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    /**
     * Draws frame 2 of the animation whose id is game.spriteData[6], placed on the given rectangle
     * through drawAnimFrame.
     */
    public static final void drawInfoPanel(Graphics graphics, short[] rect) {
        drawAnimFrame(graphics, rect, game.spriteData[6], (short) 2, portraitAnim, game.spriteOffsets);
    }

    public static final void drawAnimFrame(Graphics graphics, short[] rect, short animId, short frame,
            short[] animState, short[] offset) {
        Animation anim = Game.animations[animId];
        anim.getFrameBounds(frame, animState);
        // The anchor is the horizontal centre of rect, 8 pixels above its bottom: rect (20, 40,
        // 60, 80) gives x 50, y 112.
        anim.drawFrame(graphics, frame, animState[0], rect[0] + (rect[2] >> 1), rect[1] + rect[3] - 8, false, offset);
    }

    public static final void drawBackdrop(Graphics graphics) {
        // In screen mode 13, black over the full 240 by 320 area replaces the scene and the clip
        // is reset. In every mode a fixed 172 by 204 panel is then filled at (34, 58).
        if (Game.screenMode != 13) {
            Game.drawScene(graphics);
        } else {
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
        graphics.setColor(592136);
        graphics.fillRect(34, 58, 172, 204);
    }

    public static final void fillRectArea(Graphics graphics, short[] rect, int fillColor) {
        fillRectColor(graphics, rect[0], rect[1], rect[2], rect[3], fillColor);
    }

    /**
     * fillRect gets width and height plus one, so the fill covers the same pixels as drawRect's
     * outline of that size; the previous colour is restored so callers keep theirs.
     */
    public static final void fillRectColor(Graphics graphics, int x, int y, int width, int height, int fillColor) {
        int previous = graphics.getColor();
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width + 1, height + 1);
        graphics.setColor(previous);
    }

    /**
     * Restores the caller's colour after the outline, as fillRectColor does.
     */
    public static final void drawRectColor(Graphics graphics, int x, int y, int width, int height, int strokeColor) {
        int previous = graphics.getColor();
        graphics.setColor(strokeColor);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(previous);
    }

    private static final void openPanel() {
        TextRenderer.prepare(Game.helpText);
    }

    private static final void refreshPanel() {
        refreshGameState();
    }

    /**
     * Back handling for the attribute screen, repeated in the bag and skill screens: pop this
     * screen, then return the game to returnState when it is 8, otherwise push the main menu
     * (screen 9).
     */
    private static final void handleBackKey() {
        if (KeyInput.isPressed(8192)) {
            popNode();
            if (Game.returnState == 8) {
                Game.setState(Game.returnState);
                KeyInput.clear();
            } else {
                KeyInput.clear();
                pushNode(9);
            }
        }
    }

    private static final void drawAttributePanel(Graphics graphics) {
        Game.drawScene(graphics);
        LayoutRenderer.drawElement(graphics, 13, 1, -1);
        drawInfoPanel(graphics, LayoutRenderer.getRect((short) 13, (short) 2));

        // stats[55] selects both the rank element's frame and the rank name in
        // UiConfig.soldierRanks.
        LayoutRenderer.drawElement(graphics, 13, 14, Game.hero.stats[55]);
        LayoutRenderer.drawElementText(graphics, 13, 13, -1, -1, 4725504,
                UiConfig.soldierRanks[Game.hero.stats[55]], -1);
        LayoutRenderer.drawElementText(graphics, 13, 3, -1, -1, 4725504, Game.heroTitle, -1);

        // Layout elements 4 to 11 each show one preformatted statLabels entry; the switch below
        // fixes which label goes to which element.
        for (int idx = 4; idx <= 11; idx++) {
            tmpRect = LayoutRenderer.getRectCopy(13, idx);
            String label = null;
            switch (idx) {
                case 4:
                    label = statLabels[8];
                    break;
                case 5:
                    label = statLabels[9];
                    break;
                case 6:
                    label = statLabels[0];
                    break;
                case 7:
                    label = statLabels[1];
                    break;
                case 8:
                    label = statLabels[4];
                    break;
                case 9:
                    label = statLabels[3];
                    break;
                case 10:
                    label = statLabels[12];
                    break;
                case 11:
                    label = statLabels[5];
                    break;
            }

            LayoutRenderer.drawText(graphics, label, tmpRect, 1);
        }

        tmpRect = LayoutRenderer.getRect((short) 13, (short) 12);
        // Bar width is stats[10] over stats[23] of the rectangle width, truncated by the integer
        // steps: 30 of 120 on a 100-pixel bar gives 30000 / 120 = 250, then / 10 = 25.
        int fillWidth = Game.hero.stats[10] * tmpRect[2] * 10 / Game.hero.stats[23] / 10;

        graphics.setColor(16776960);
        // Clips to the filled part, then restores the full 240 by 320 clip so later drawing is not
        // cut off.
        graphics.setClip(tmpRect[0], tmpRect[1], fillWidth, tmpRect[3]);
        graphics.fillRect(tmpRect[0], tmpRect[1], fillWidth, tmpRect[3]);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Entry state for the bag: every overlay closed, focus on the tabs, tab 0 selected and its
     * list (6) loaded. refreshGameState points game at the hero first, and the sell path later
     * uses game.
     */
    private static final void resetMenuState() {
        refreshGameState();
        reqLevelDialog = false;
        unequipDialog = false;
        actionMenuOpen = false;
        actionCursor = 0;
        quantityMode = false;
        cannotUseDialog = false;
        subState = 0;
        setPageCounts(bagTabState, 2, 0);
        inventory.loadList(6, true);
    }

    private static void refreshGameState() {
        setGame(Game.hero);
        refreshStatLabels();
    }

    /**
     * Each open overlay handles keys alone and returns. They are checked in this order: unequip
     * prompt, cannot-use notice, level notice, sell-count box, action popup. Only when none is
     * open does the tab or grid layer run, followed by the back-key check.
     */
    private static final void updateItemMenu() {
        if (unequipDialog) {
            if (KeyInput.isPressed(20480)) {
                // The 20480 key confirms and unequips the selected item; 8192 cancels.
                Game.hero.unequip(inventory.getSelected());
                unequipDialog = false;
                KeyInput.clear();
            }
            if (KeyInput.isPressed(8192)) {
                unequipDialog = false;
                KeyInput.clear();
            }
            return;
        }

        if (cannotUseDialog) {
            if (KeyInput.isPressed(8192)) {
                cannotUseDialog = false;
                KeyInput.clear();
            }
            return;
        }

        if (reqLevelDialog) {
            if (KeyInput.isPressed(8192)) {
                reqLevelDialog = false;
                KeyInput.clear();
            }
            return;
        }

        if (quantityMode) {
            // Key 4 lowers the count with a floor of 1; key 8 raises it up to the selected item's
            // amount.
            if (KeyInput.isPressed(4)) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = 1;
                }
                KeyInput.clear();
            } else if (KeyInput.isPressed(8)) {
                if (quantity < inventory.getSelected().getAmount()) {
                    quantity++;
                } else {
                    quantity = inventory.getSelected().getAmount();
                }
                KeyInput.clear();
            } else if (KeyInput.isPressed(20480)) {
                // Sells through sellEquipment on tab 0 and sellItems on tab 1, then credits half
                // the unit price per item with integer division: 3 units at price 25 pay 75 / 2 =
                // 37.
                if (bagTabState[0] == 0) {
                    game.sellEquipment(inventory.getSelected(), quantity);
                } else {
                    game.sellItems(inventory.getSelected(), quantity);
                }
                game.addGold(quantity * inventory.getSelected().getPrice() / 2);
                // The stat strings are rebuilt and the list refreshed so the panel shows the sale
                // at once.
                refreshStatLabels();
                quantityMode = false;
                inventory.refresh();
                KeyInput.clear();
            } else if (KeyInput.isPressed(8192)) {
                quantityMode = false;
                KeyInput.clear();
            }
            return;
        }

        if (actionMenuOpen) {
            // Keys 1 and 2 both toggle the cursor, since the popup has only two entries.
            if (KeyInput.isPressed(1) || KeyInput.isPressed(2)) {
                actionCursor = actionCursor == 0 ? 1 : 0;
                KeyInput.clear();
            }

            if (KeyInput.isPressed(20480)) {
                switch (actionCursor) {
                    case 0:
                        actionMenuOpen = false;
                        if (bagTabState[0] == 0) {
                            // A failed equip raises the level notice; using an item on tab 1 has
                            // no failure path here.
                            if (!Game.hero.equip(inventory.getSelected())) {
                                reqLevelDialog = true;
                            }
                        } else {
                            Game.hero.useItem(inventory.getSelected());
                        }
                        inventory.refresh();
                        KeyInput.clear();
                        break;
                    case 1:
                        actionMenuOpen = false;
                        quantityMode = true;
                        // The sell box always opens at a count of 1.
                        quantity = 1;
                        KeyInput.clear();
                        break;
                }
            }

            if (KeyInput.isPressed(8192)) {
                actionMenuOpen = false;
            }
            return;
        }

        switch (subState) {
            case 0:
                int navResult;
                // A tab change reloads the list for the new tab (6 or 5). -5, the down key as
                // reported by the horizontal tab menu, moves focus into the grid when it is not
                // empty.
                if ((navResult = navigateCursor(bagTabState)) == -7 || navResult == -6) {
                    switch (bagTabState[0]) {
                        case 0:
                            inventory.loadList(6, true);
                            break;
                        case 1:
                            inventory.loadList(5, true);
                            break;
                    }
                    KeyInput.clear();
                } else if (navResult == -5 && inventory.getCount() > 0) {
                    subState = 1;
                    KeyInput.clear();
                }
                break;
            case 1:
                // Key 1 hands focus back to the tabs when inventory.cursor is below
                // getVisibleRows(); otherwise the inventory moves its own cursor.
                if (KeyInput.isPressed(1) && inventory.cursor < inventory.getVisibleRows()) {
                    subState = 0;
                    KeyInput.clear();
                } else {
                    inventory.updateCursor();
                    Item item = inventory.getSelected();

                    if (KeyInput.isPressed(20480) && item != null) {
                        KeyInput.clear();

                        // On tab 1 an item of type 1 cannot be used; the break skips the rest of
                        // this case but still reaches the back-key check below.
                        if (bagTabState[0] == 1 && item.getType() == 1) {
                            cannotUseDialog = true;
                            break;
                        } else {
                            if (inventory.getCount() <= 0) {
                                return;
                            }

                            // An equipped item leads to the unequip prompt instead of the action
                            // popup.
                            if (Game.hero.isEquipped(item)) {
                                unequipDialog = true;
                            } else {
                                actionMenuOpen = true;
                                actionCursor = 0;
                            }
                        }
                    }

                    // If the list has emptied, focus returns to the tabs.
                    if (inventory.getCount() <= 0) {
                        subState = 0;
                    }
                }
                break;
        }

        // Back runs after the layers whenever no overlay consumed the call; it pops the bag and
        // goes to returnState 8 or the main menu, as handleBackKey does.
        if (KeyInput.isPressed(8192)) {
            popNode();
            if (Game.returnState == 8) {
                Game.setState(Game.returnState);
                KeyInput.clear();
            } else {
                pushNode(9);
                KeyInput.clear();
            }
        }
    }

    private static final void drawBagPanel(Graphics graphics) {
        Game.drawScene(graphics);
        LayoutRenderer.drawElement(graphics, 14, 1, -1);
        drawInfoPanel(graphics, LayoutRenderer.getRect((short) 14, (short) 45));

        LayoutRenderer.drawElement(graphics, 14, 11, Game.hero.stats[55]);
        LayoutRenderer.drawElementText(graphics, 14, 10, -1, -1, 4725504,
                UiConfig.soldierRanks[Game.hero.stats[55]], -1);

        tmpRect = LayoutRenderer.getRect((short) 14, (short) 9);
        int fillWidth = Game.hero.stats[10] * tmpRect[2] * 10 / Game.hero.stats[23] / 10;

        graphics.setColor(16776960);
        graphics.setClip(tmpRect[0], tmpRect[1], fillWidth, tmpRect[3]);
        graphics.fillRect(tmpRect[0], tmpRect[1], fillWidth, tmpRect[3]);
        graphics.setClip(0, 0, 240, 320);
        LayoutRenderer.drawElement(graphics, 14, 15, bagTabState[0]);

        // Equipment slots: stats[26] to stats[28] each hold an id, or -1 for an empty slot. The id
        // is looked up in equipmentTable by its decimal string, and the icon is drawn at offset
        // 2000.
        for (int slot = 12; slot <= 14; slot++) {
            switch (slot) {
                case 12:
                    if (Game.hero.stats[26] != -1) {
                        LayoutRenderer.drawIcon(graphics, 2000 + ((Item) Game.hero.equipmentTable
                                .get(String.valueOf(Game.hero.stats[26])))
                                .getIconId(), LayoutRenderer.getRectCopy(14, slot));
                    }
                    break;
                case 13:
                    if (Game.hero.stats[27] != -1) {
                        LayoutRenderer.drawIcon(graphics, 2000 + ((Item) Game.hero.equipmentTable
                                .get(String.valueOf(Game.hero.stats[27])))
                                .getIconId(), LayoutRenderer.getRectCopy(14, slot));
                    }
                    break;
                case 14:
                    if (Game.hero.stats[28] != -1) {
                        LayoutRenderer.drawIcon(graphics, 2000 + ((Item) Game.hero.equipmentTable
                                .get(String.valueOf(Game.hero.stats[28])))
                                .getIconId(), LayoutRenderer.getRectCopy(14, slot));
                    }
                    break;
            }

            // The tab highlight is drawn whenever focus is on the tabs; because it sits inside the
            // slot loop, it is drawn three times at the same spot.
            if (subState == 0) {
                tmpRect = LayoutRenderer.getRect((short) 14, (short) 15);
                LayoutRenderer.drawFrame(graphics, tmpRect, 14, 44);
            }
        }

        tmpRect = LayoutRenderer.getRect((short) 14, (short) 8);
        LayoutRenderer.drawText(graphics, statLabels[5], tmpRect, 1);

        // Elements 2 to 7 show raw stats straight from game rather than statLabels, so they do not
        // depend on refreshStatLabels having run.
        for (int slot = 2; slot <= 7; slot++) {
            tmpRect = LayoutRenderer.getRectCopy(14, slot);
            String label = null;

            switch (slot) {
                case 2:
                    label = String.valueOf(game.stats[4]);
                    break;
                case 3:
                    label = String.valueOf(game.stats[6]);
                    break;
                case 4:
                    label = String.valueOf(game.stats[8]);
                    break;
                case 5:
                    label = String.valueOf(game.stats[9]);
                    break;
                case 6:
                    label = String.valueOf(game.stats[33]);
                    break;
                case 7:
                    label = String.valueOf(game.stats[2]);
                    break;
            }

            LayoutRenderer.drawText(graphics, label, tmpRect, 1);
        }

        // Rows start at inventory.scroll and are capped by both the visible row count and the item
        // count. Tab 0 icons use offset 2000, tab 1 icons 2500.
        if (inventory.getCount() > 0) {
            for (int idx = 0; idx < inventory.getVisibleRows() && idx < inventory.getCount(); idx++) {
                if (bagTabState[0] != 0) {
                    LayoutRenderer.drawIcon(graphics, 2500 + inventory.getAt(inventory.scroll + idx).getIconId(),
                            LayoutRenderer.getRectCopy(14, 16 + idx));
                } else {
                    LayoutRenderer.drawIcon(graphics, 2000 + inventory.getAt(inventory.scroll + idx).getIconId(),
                            LayoutRenderer.getRectCopy(14, 16 + idx));
                }

                // The amount goes into a 10 by 10 box in the cell's bottom-right corner: cell
                // (100, 200, 30, 30) gives (120, 220, 10, 10).
                tmpRect = LayoutRenderer.getRectCopy(14, 16 + idx);
                tmpRect[0] = (short) (tmpRect[0] + tmpRect[2] - 10);
                tmpRect[1] = (short) (tmpRect[1] + tmpRect[3] - 10);
                tmpRect[2] = 10;
                tmpRect[3] = 10;

                LayoutRenderer.drawText(graphics, String.valueOf(inventory.getAt(inventory.scroll + idx).getAmount()),
                        tmpRect, 3);

                // Only when the grid has focus does the selected cell get a frame and a tooltip of
                // name plus description, anchored at the cell's horizontal centre.
                if (idx == inventory.cursor && subState == 1) {
                    tmpRect = LayoutRenderer.getRectCopy(14, 16 + idx);
                    LayoutRenderer.drawFrame(graphics, tmpRect, 14, 44);
                    tmpRect[0] = (short) (tmpRect[0] + tmpRect[2] / 2);

                    TextRenderer.drawTooltip(graphics,
                            inventory.getAt(inventory.scroll + idx).getName()
                                    + inventory.getAt(inventory.scroll + idx).getDescription(),
                            100, tmpRect[0], tmpRect[1], 40, 200);
                }
            }
        }

        if (actionMenuOpen) {
            // Action popup from layout 6: element 6 replaces 3 when entry 0 is selected, and
            // element 7 replaces 2 when entry 1 is selected.
            for (int idx = 0; idx <= 5; idx++) {
                if (actionCursor == 0 && idx == 3) {
                    LayoutRenderer.drawElement(graphics, 6, 6, -1);
                } else if (actionCursor == 1 && idx == 2) {
                    LayoutRenderer.drawElement(graphics, 6, 7, -1);
                } else {
                    LayoutRenderer.drawElement(graphics, 6, idx, -1);
                }
            }
        }

        // Sell box from layout 7: element 6 shows the count and element 7 the gold paid, at half
        // price per unit as in updateItemMenu.
        if (quantityMode) {
            for (int idx = 0; idx <= 6; idx++) {
                if (idx == 6) {
                    LayoutRenderer.drawElementText(graphics, 7, 6, -1, -1, 0, String.valueOf(quantity), -1);
                } else {
                    LayoutRenderer.drawElement(graphics, 7, idx, -1);
                }
            }

            tmpRect = LayoutRenderer.getRect((short) 7, (short) 7);
            LayoutRenderer.drawText(graphics, String.valueOf(quantity * inventory.getSelected().getPrice() / 2),
                    tmpRect, 1);
        }

        // Notices are drawn last, over everything else in the bag.
        if (reqLevelDialog) {
            TextRenderer.drawMessageBox(graphics, "等级不够,无法装备", null, "返回", 0, 16777215);
        }

        if (cannotUseDialog) {
            TextRenderer.drawMessageBox(graphics, cannotUseText, null, "返回", 0, 16777215);
        }

        if (unequipDialog) {
            TextRenderer.drawMessageBox(graphics, unequipPrompt, "是", "否", 0, 16777215);
        }
    }

    /**
     * Vertical four-entry menu, one entry per skill, with the cursor reset to the first.
     */
    private static void openSkillMenu() {
        setGame(Game.hero);
        setPageCounts(skillMenuState, 4, 1);
    }

    /**
     * Grants up to the requested points and writes what is left to stats[24]. Example: with 3
     * available, a request for 5 sets stats[24] = 0 and returns 3; a request for 2 sets stats[24]
     * = 1 and returns 2.
     */
    private static int allocatePoints(int points) {
        int available = game.getSkillPoints();
        int remaining = available - points;
        if (remaining < 0) {
            game.stats[24] = 0;
            return available;
        }
        game.stats[24] = remaining;
        return points;
    }

    public static final void updateSkillMenu() {
        // While one of the four popups is up, the skill screen waits; a positive dialogResult
        // clears all four flags at once.
        if (pointsShortDialog || maxLevelDialog || skillUpDialog || notLearnedDialog) {
            if (dialogResult > 0) {
                pointsShortDialog = false;
                maxLevelDialog = false;
                skillUpDialog = false;
                notLearnedDialog = false;
            }
            return;
        }

        // Holding the 20480 key raises the points by one per call, so a long hold adds more each
        // time (3, then 4, and so on); releasing it resets the count to 2.
        if (KeyInput.isHeld(20480)) {
            skillPoints++;
        } else {
            skillPoints = 2;
        }

        int navResult = navigateCursor(skillMenuState);
        // Up and down moves are consumed here so the same press is not read again.
        if (navResult == -4 || navResult == -5) {
            KeyInput.clear();
        }

        selectedSkill = skillMenuState[0];

        // Fires on a fresh press and also on every call while the key is held.
        if (navResult == -1 || KeyInput.isHeld(20480)) {
            switch (selectedSkill) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // Checks run in order: not learned, already at maximum, then points. The first
                    // two show a popup and stop.
                    if (!SkillTable.isLearned(selectedSkill)) {
                        notLearnedDialog = true;
                        showDialog("技能还未学习", "确定", "", 0);
                        return;
                    }
                    if (SkillTable.isMaxLevel(selectedSkill)) {
                        maxLevelDialog = true;
                        showDialog("已经到达技能上限", "确定", "", 0);
                        return;
                    }

                    int granted = allocatePoints(skillPoints);
                    // When fewer points were available, the granted amount replaces skillPoints
                    // and the shortage popup opens, but the granted points are still applied
                    // below.
                    if (skillPoints != granted) {
                        skillPoints = granted;
                        pointsShortDialog = true;
                        showDialog("没有足够的技能点", "确定", "", 0);
                    }

                    // Skill progress lives in stats[51] to stats[54]. On reaching the cap from
                    // SkillTable.getStat(skill, 11), the overflow carries over and the skill
                    // levels up: progress 8, cap 10, plus 4 gives 12 and a remainder of 2.
                    game.stats[51 + selectedSkill] += skillPoints;
                    int skillLevel = game.stats[51 + selectedSkill];
                    int skillCap = SkillTable.getStat(selectedSkill, 11);

                    if (skillLevel >= skillCap) {
                        game.setSkillRemainder(skillLevel - skillCap);
                        SkillTable.levelUp((byte) selectedSkill);
                        skillUpDialog = true;
                        showDialog("技能提升一级", "确定", "", 0);
                    }
                    break;
            }

            KeyInput.clear();
        } else if (navResult == -2) {
            popNode();
            if (Game.returnState == 8) {
                Game.setState(Game.returnState);
                KeyInput.clear();
            } else {
                pushNode(9);
                KeyInput.clear();
            }
        }
    }

    public static final void drawSkillMenu(Graphics graphics) {
        Game.drawScene(graphics);
        LayoutRenderer.drawElement(graphics, 0, 1, -1);

        for (int idx = 10; idx < 14; idx++) {
            // The selected entry gets a highlight, its row element and a different text colour;
            // the highlight is reset to 0 afterwards so other rows draw plainly.
            if (skillMenuState[0] == idx - 10) {
                LayoutRenderer.setHighlight(16711680);
                LayoutRenderer.drawElement(graphics, 0, 2 + skillMenuState[0], -1);
                LayoutRenderer.drawElementText(graphics, 0, idx, -1, -1, 15335567, SkillTable.getName(idx - 10), -1);
                LayoutRenderer.setHighlight(0);
            } else {
                LayoutRenderer.drawElementText(graphics, 0, idx, -1, -1, 4725504, SkillTable.getName(idx - 10), -1);
            }

            LayoutRenderer.drawElement(graphics, 0, 16 + idx - 10, -1);
        }

        tmpRect = LayoutRenderer.getRect((short) 0, (short) 14);
        // Element 14 shows the unspent points held in stats[24].
        LayoutRenderer.drawText(graphics, String.valueOf(game.stats[24]), tmpRect, 1);

        for (int idx = 0; idx < 4; idx++) {
            int level = game.stats[51 + idx];
            int maxValue;
            // When the cap reads 0, level and cap both take getLevelStat(i, 3, 11), so the bar
            // draws full.
            if ((maxValue = SkillTable.getStat(idx, 11)) == 0) {
                level = maxValue = SkillTable.getLevelStat(idx, 3, 11);
            }

            tmpRect = LayoutRenderer.getRectCopy(0, 6 + idx);
            // Bar width is progress over cap of the rectangle width: 5 of 20 on 80 pixels gives
            // 20.
            int barW = level * tmpRect[2] / maxValue;

            graphics.setColor(16776960);
            graphics.setClip(tmpRect[0], tmpRect[1], barW, tmpRect[3]);
            graphics.fillRect(tmpRect[0], tmpRect[1], barW, tmpRect[3]);

            String text = level + "/" + maxValue;
            tmpRect = LayoutRenderer.getRectCopy(0, 6 + idx);
            // The text rectangle is a fresh copy narrowed by 5 pixels so the label keeps clear of
            // the right edge.
            tmpRect[2] = (short) (tmpRect[2] - 5);
            LayoutRenderer.drawText(graphics, text, tmpRect, 1);
        }

        // The description panel follows the skill under the cursor.
        LayoutRenderer.drawTextBlock(graphics, SkillTable.getDescription(skillMenuState[0]), 0, 15, 6961408,
                16777215, 0);
    }

    private static final void openEquipMenu() {
        setPageCounts(equipMenuState, 4, 1);
    }

    /**
     * Opens the record screen on the active tab and builds one entry per active quest. Quest texts
     * come in pairs, title at 2 * id and detail at 2 * id + 1. The suffix follows the quest's
     * state character: 'c' and 'd' each have their own, and anything else gets the third. The
     * pager shows 5 rows per page.
     */
    private static final void buildRecordList() {
        setPageCounts(questTabState, 2, 0);

        int[] ids = Game.getActiveQuests();
        questEntries = new String[ids.length][2];

        for (int idx = 0; idx < ids.length; idx++) {
            questEntries[idx][0] = Game.questTexts[ids[idx] * 2];

            if (Game.questStates[ids[idx]] == 'c') {
                questEntries[idx][0] += "(未提交)";
            } else if (Game.questStates[ids[idx]] == 'd') {
                questEntries[idx][0] += "(已完成)";
            } else {
                questEntries[idx][0] += "(未完成)";
            }

            questEntries[idx][1] = Game.questTexts[ids[idx] * 2 + 1];
        }

        initPager(listState, questEntries.length, 5, (byte) -1, (byte) 2, UiConfig.lineHeight);
        detailOpen = false;
    }

    /**
     * Rebuilds the entries for the selected tab; finished quests always get the same suffix as
     * state 'd'. The pager is rebuilt too, so the cursor returns to the first row.
     */
    private static void rebuildList() {
        if (questTabState[0] == 0) {
            int[] ids = Game.getActiveQuests();
            questEntries = new String[ids.length][2];

            for (int idx = 0; idx < ids.length; idx++) {
                questEntries[idx][0] = Game.questTexts[ids[idx] * 2];

                if (Game.questStates[ids[idx]] == 'c') {
                    questEntries[idx][0] += "(未提交)";
                } else if (Game.questStates[ids[idx]] == 'd') {
                    questEntries[idx][0] += "(已完成)";
                } else {
                    questEntries[idx][0] += "(未完成)";
                }

                questEntries[idx][1] = Game.questTexts[ids[idx] * 2 + 1];
            }
        } else if (questTabState[0] == 1) {
            int[] ids = Game.getFinishedQuests();
            questEntries = new String[ids.length][2];

            for (int idx = 0; idx < ids.length; idx++) {
                questEntries[idx][0] = Game.questTexts[ids[idx] * 2];
                questEntries[idx][0] += "(已完成)";
                questEntries[idx][1] = Game.questTexts[ids[idx] * 2 + 1];
            }
        }

        resetCursor(listState);
        initPager(listState, questEntries.length, 5, (byte) -1, (byte) 2, UiConfig.lineHeight);
    }

    private static final void updateRecordList() {
        // The detail view blocks the list until the 8192 key closes it.
        if (detailOpen) {
            if (KeyInput.isPressed(8192)) {
                detailOpen = false;
                KeyInput.clear();
            }
            return;
        }

        int navResult;
        // The horizontal tab menu switches only on keys 4 and 8. Up and down pass through as -4
        // and -5 without clearing, so pollNavigation below still moves the list with them.
        if ((navResult = navigateCursor(questTabState)) == -7 || navResult == -6) {
            rebuildList();
            KeyInput.clear();
        } else if (navResult == -2) {
            // Leaving pops the screen and returns to Game.playState before the list can react.
            popNode();
            Game.setState(Game.playState);
            return;
        }

        int pollResult;
        if ((pollResult = pollNavigation(listState)) == -4 || pollResult == -5) {
            KeyInput.clear();
        }

        // The 20480 key reaches both menus. The tab menu ignores -1, and the list opens the detail
        // for the absolute index when it is not empty.
        if (pollResult == -1 && getItemCount(listState) > 0) {
            selectedIndex = getAbsoluteIndex(listState);
            detailOpen = true;
            KeyInput.clear();
        }
    }

    private static final void drawRecordList(Graphics graphics) {
        Game.drawScene(graphics);
        LayoutRenderer.drawElement(graphics, 11, 1, questTabState[0]);

        if (detailOpen) {
            LayoutRenderer.drawElement(graphics, 11, 17, -1);
            LayoutRenderer.drawTextBlock(graphics, questEntries[selectedIndex][1], 11, 18, 6961408, 16777215, 0);
        } else {
            // Rows of the current page map to entries from getPageOffset onward; the row whose
            // index equals getAbsoluteIndex is drawn highlighted.
            for (int row = 0; row < getPageSize(listState); row++) {
                if (getPageOffset(listState) + row == getAbsoluteIndex(listState)) {
                    LayoutRenderer.setHighlight(16711680);
                    LayoutRenderer.drawElement(graphics, 11, 6 + row, -1);
                    LayoutRenderer.drawTextBlock(graphics, questEntries[getPageOffset(listState) + row][0], 11, 11 + row,
                            15335567, -1, 1);
                    LayoutRenderer.setHighlight(0);
                } else {
                    LayoutRenderer.drawElementText(graphics, 11, 11 + row, -1, -1, 4725504,
                            questEntries[getPageOffset(listState) + row][0], -1);
                }
            }
        }
    }

    private static final void openMainMenu() {
        setGame(Game.hero);
    }

    private static final void updateMainMenu() {
        int navResult = navigateCursor(mainMenuState);
        mainMenuCursor = mainMenuState[0];

        if (navResult == -4) {
            KeyInput.clear();
        }

        if (navResult == -5) {
            KeyInput.clear();
        }

        // Entries 0 to 2 pop the main menu and push screen 3, 5 or 7, so the chosen screen takes
        // the menu's place on the stack and its back key pushes 9 again. Entry 3 pops and hands
        // over to game state 7.
        if (navResult == -1) {
            switch (mainMenuCursor) {
                case 0:
                    popNode();
                    pushNode(3);
                    break;
                case 1:
                    popNode();
                    pushNode(5);
                    break;
                case 2:
                    popNode();
                    pushNode(7);
                    break;
                case 3:
                    popNode();
                    Game.setState((byte) 7);
                    break;
            }

            KeyInput.clear();
        } else if (navResult == -2) {
            // Back pops the menu and resumes Game.playState.
            popNode();
            Game.setState(Game.playState);
            KeyInput.clear();
        }
    }

    private static final void drawMainMenu(Graphics graphics) {
        Game.drawScene(graphics);
        LayoutRenderer.drawElement(graphics, 12, 1, mainMenuCursor);
    }

    public static final void setPendingMenu(byte value) {
        pendingMenu = value;
    }

    public static final byte getPendingMenu() {
        return pendingMenu;
    }

    public static final void setShopMode(byte mode) {
        shopMode = mode;
    }

    /**
     * Loads the shop list for shopMode; any other mode leaves the inventory list as it was.
     */
    public static final void applyShopMode() {
        switch (shopMode) {
            case 0:
                inventory.loadList(9, true);
                break;
            case 1:
                inventory.loadList(10, true);
                break;
        }
    }

    public static final void updateShop() {
        // The money notice and the quantity box each take all input while open, checked in that
        // order.
        if (notEnoughMoneyDialog) {
            if (KeyInput.isPressed(8192)) {
                notEnoughMoneyDialog = false;
            }
            return;
        }

        if (quantityDialog) {
            // The count runs from 1 to 999. It is not reset when the box opens, so the box starts
            // at the last chosen count.
            if (KeyInput.isPressed(4)) {
                if (buyQuantity > 1) {
                    buyQuantity--;
                } else {
                    buyQuantity = 1;
                }
            } else if (KeyInput.isPressed(8)) {
                if (buyQuantity < 999) {
                    buyQuantity++;
                } else {
                    buyQuantity = 999;
                }
            } else if (KeyInput.isPressed(20480)) {
                quantityDialog = false;
                // The total is price times count, checked against stats[11]: price 30 times 4 is
                // 120, which with 100 in stats[11] opens the money notice and buys nothing.
                int total = buyQuantity * inventory.getSelected().getPrice();

                if (game.stats[11] < total) {
                    notEnoughMoneyDialog = true;
                } else {
                    // One unit is added per loop pass, then the whole total is charged at once.
                    switch (shopMode) {
                        case 0:
                            for (int idx = 0; idx < buyQuantity; idx++) {
                                game.addItem(inventory.getSelected());
                            }
                            break;
                        case 1:
                            for (int idx = 0; idx < buyQuantity; idx++) {
                                game.addGoods(inventory.getSelected());
                            }
                            break;
                    }

                    game.addGold(-total);
                }
            } else if (KeyInput.isPressed(8192)) {
                quantityDialog = false;
            }
            return;
        }

        // With no overlay open, the inventory handles list movement; the 20480 key then opens the
        // quantity box for the selected row.
        inventory.update();

        if (KeyInput.isPressed(20480)) {
            quantityDialog = true;
        }

        // Back pops the shop and restores Game.returnState.
        if (KeyInput.isPressed(8192)) {
            popNode();
            Game.setState(Game.returnState);
            KeyInput.clear();
        }
    }

    public static final void drawShop(Graphics graphics) {
        Game.drawScene(graphics);
        LayoutRenderer.drawElement(graphics, 1, 1, -1);

        if (inventory.getCount() > 0) {
            // Names sit at elements 2 + row and prices at 5 + row; the row under the inventory
            // cursor gets the highlight and the bright colour.
            for (int idx = 0; idx < inventory.getVisibleRows(); idx++) {
                if (idx == inventory.cursor) {
                    LayoutRenderer.setHighlight(16711680);
                    LayoutRenderer.drawElementText(graphics, 1, 2 + idx, -1, -1, 15335567,
                            inventory.getAt(inventory.scroll + idx).getName(), -1);
                    LayoutRenderer.drawElementText(graphics, 1, 5 + idx, -1, -1, 15335567,
                            String.valueOf(inventory.getAt(inventory.scroll + idx).getPrice()), -1);
                } else {
                    LayoutRenderer.setHighlight(0);
                    LayoutRenderer.drawElementText(graphics, 1, 2 + idx, -1, -1, 4725504,
                            inventory.getAt(inventory.scroll + idx).getName(), -1);
                    LayoutRenderer.drawElementText(graphics, 1, 5 + idx, -1, -1, 4725504,
                            String.valueOf(inventory.getAt(inventory.scroll + idx).getPrice()), -1);
                }
            }

            LayoutRenderer.drawTextBlock(graphics, inventory.getSelected().getDescription(), 1, 8, 6961408, 16777215, 0);
        }

        tmpRect = LayoutRenderer.getRect((short) 1, (short) 10);
        // Element 10 shows stats[11], the amount the purchase check compares against.
        LayoutRenderer.drawText(graphics, String.valueOf(game.stats[11]), tmpRect, 1);

        if (quantityDialog) {
            for (int idx = 0; idx <= 6; idx++) {
                if (idx == 6) {
                    LayoutRenderer.drawElementText(graphics, 7, 6, -1, -1, 0, String.valueOf(buyQuantity), -1);
                } else {
                    LayoutRenderer.drawElement(graphics, 7, idx, -1);
                }
            }

            tmpRect = LayoutRenderer.getRect((short) 7, (short) 7);
            // The box shows the full price for the chosen count, the same total updateShop
            // charges.
            LayoutRenderer.drawText(graphics, String.valueOf(inventory.getSelected().getPrice() * buyQuantity), tmpRect,
                    1);
        }

        if (notEnoughMoneyDialog) {
            TextRenderer.drawMessageBox(graphics, notEnoughMoneyText, null, "返回", 0, 16777215);
        }
    }

    /**
     * Resets the load screen to slot 0 with no notice open, and reads the save headers to label
     * the slots.
     */
    public static final void openLoadMenu() {
        saveNoDataDialog = false;
        readErrorDialog = false;
        saveSlot = 0;
        Game.loadSaveHeaders();
        slotLabels = Game.getSaveLabels();
    }

    public static final void updateLoadMenu() {
        // A notice popup blocks the screen until dialogResult turns positive.
        if (saveNoDataDialog) {
            if (dialogResult > 0) {
                saveNoDataDialog = false;
            }
            return;
        }

        if (readErrorDialog) {
            if (dialogResult > 0) {
                readErrorDialog = false;
            }
            return;
        }

        if (KeyInput.isPressed(20480)) {
            // Only a slot marked in Game.saveExists is loaded, under the fixed record name and id
            // saveSlot + 1. Success pops this screen and switches to Game.playState; failure opens
            // the read-error popup.
            if (Game.saveExists[saveSlot]) {
                if (!Game.loadGame("szsg_Name", saveSlot + 1)) {
                    readErrorDialog = true;
                    showDialog("存档读取错误！", "确认", null, 0);
                } else {
                    popNode();
                    Game.changeState(Game.playState);
                }
            } else {
                saveNoDataDialog = true;
                showDialog("没有有效的存档！", "确认", null, 0);
            }
            KeyInput.clear();
        } else if (KeyInput.isPressed(8192)) {
            // Back pops the screen and switches to game state 2.
            popNode();
            Game.setState((byte) 2);
            KeyInput.clear();
        } else if (KeyInput.isPressed(2)) {
            // Key 2 selects slot 1 and key 1 slot 0; both reset TextRenderer's scroll offset and
            // timer to 0.
            saveSlot = 1;
            KeyInput.clear();
            TextRenderer.scrollOffset = 0;
            TextRenderer.scrollTimer = 0;
        } else if (KeyInput.isPressed(1)) {
            TextRenderer.scrollOffset = 0;
            TextRenderer.scrollTimer = 0;
            saveSlot = 0;
            KeyInput.clear();
        }
    }

    public static final void drawLoadMenu(Graphics graphics) {
        drawBackdrop(graphics);
        LayoutRenderer.drawElement(graphics, 4, 1, -1);
        LayoutRenderer.drawElement(graphics, 4, 7, -1);
        LayoutRenderer.drawElement(graphics, 4, 8, -1);

        tmpRect = LayoutRenderer.getRect((short) 4, (short) 2);
        // Title x is rect x plus half the spare width; the shift binds after the subtraction, so
        // width 120 and text width 48 give an offset of 36.
        TextRenderer.drawString(graphics, "读取记录",
                tmpRect[0] + (tmpRect[2] - graphics.getFont().stringWidth("读取记录") >> 1),
                tmpRect[1] + (tmpRect[3] - UiConfig.lineHeight) / 2, Graphics.TOP | Graphics.LEFT, 16777215,
                0);

        for (int i = 0; i <= 1; i++) {
            tmpRect = LayoutRenderer.getRect((short) 4, (short) (3 + i));

            // The selected slot is filled before its frame. Its label is drawn with drawTextInRect
            // in a rectangle shifted 3 pixels up and left; the others use shadow text at the same
            // offset.
            if (i == saveSlot) {
                fillRectArea(graphics, tmpRect, 1341075);
            }

            drawSunkenFrame(graphics, tmpRect);
            tmpRect = LayoutRenderer.getRect((short) 4, (short) (5 + i));

            graphics.setColor(16777215);

            if (i == saveSlot) {
                graphics.setColor(16711680);
                TextRenderer.drawTextInRect(graphics, slotLabels[i],
                        new short[] { (short) (tmpRect[0] - 3), (short) (tmpRect[1] - 3), tmpRect[2], tmpRect[3] },
                        Graphics.TOP | Graphics.HCENTER, 16777215, 16711680);
            } else {
                TextRenderer.drawShadowText(graphics, slotLabels[i], 0, tmpRect[0] - 3, tmpRect[1] - 3, tmpRect[2],
                        tmpRect[3], Graphics.TOP | Graphics.HCENTER, 6961408, 16777215);
            }
        }
    }

    /**
     * Draws the stats page chosen by Game.statsPage as layout element 2 + page.
     */
    public static final void drawStatsPanel(Graphics graphics) {
        Game.drawScene(graphics);
        LayoutRenderer.drawElement(graphics, 9, 1, -1);
        LayoutRenderer.drawElement(graphics, 9, 2 + Game.statsPage, -1);
    }

    public static final void drawStatusPanel(Graphics graphics, int panelId) {
        graphics.setClip(0, 0, 240, 320);
        LayoutRenderer.drawElement(graphics, 8, 1, -1);

        tmpRect = LayoutRenderer.getRect((short) 8, (short) 11);
        short barX = tmpRect[0];
        short barY = tmpRect[1];
        short barW = tmpRect[2];
        short barH = tmpRect[3];

        // The health and mana bars paint black over the empty part to the right of the fill rather
        // than painting the fill: stats[4] 50 of stats[5] 200 on 80 pixels keeps 20 pixels and
        // blacks out the other 60.
        int hpFill = Game.hero.stats[4] * barW * 10 / Game.hero.stats[5] / 10;

        graphics.setColor(0);
        graphics.setClip(barX + hpFill, barY, barW - hpFill, barH);
        graphics.fillRect(barX + hpFill, barY, barW - hpFill, barH);

        tmpRect = LayoutRenderer.getRect((short) 8, (short) 12);
        short mpX = tmpRect[0];
        short mpY = tmpRect[1];
        short mpW = tmpRect[2];
        short mpH = tmpRect[3];

        int mpFill = Game.hero.stats[6] * mpW * 10 / Game.hero.stats[7] / 10;

        graphics.setColor(0);
        graphics.setClip(mpX + mpFill, mpY, mpW - mpFill, mpH);
        graphics.fillRect(mpX + mpFill, mpY, mpW - mpFill, mpH);

        graphics.setClip(0, 0, 240, 320);
        // Element 2 is drawn after the black masks; the experience bar is then filled from the
        // left, like the bag's bar.
        LayoutRenderer.drawElement(graphics, 8, 2, -1);

        tmpRect = LayoutRenderer.getRect((short) 8, (short) 13);
        short expX = tmpRect[0];
        short expY = tmpRect[1];
        short expW = tmpRect[2];
        short expH = tmpRect[3];

        int expFill = Game.hero.stats[10] * expW * 10 / Game.hero.stats[23] / 10;

        graphics.setColor(16776960);
        graphics.setClip(expX, expY, expFill, expH);
        graphics.fillRect(expX, expY, expFill, expH);

        tmpRect = LayoutRenderer.getRect((short) 8, (short) 7);
        LayoutRenderer.drawText(graphics, String.valueOf(Game.hero.stats[0]), tmpRect, 1);
        Game.hero.draw(graphics);

        tmpRect = LayoutRenderer.getRect((short) 8, (short) 8);
        // stats[58] picks both the icon (offset 3000) and the frame of element 17.
        LayoutRenderer.drawIcon(graphics, 3000 + Game.hero.stats[58], tmpRect);
        LayoutRenderer.drawElement(graphics, 8, 17, Game.hero.stats[58]);

        // The cooldown shades the icon from the bottom in proportion to cooldown out of 180: a
        // 30-pixel box at cooldown 90 gets a 15-pixel shade starting 15 pixels down.
        if (Game.hero.cooldown > 0) {
            short[] box = LayoutRenderer.getRect((short) 8, (short) 8);
            int progress = Game.hero.cooldown;

            TextRenderer.fillTranslucent(graphics, new short[] { box[0],
                    (short) (box[1] + box[3] - box[3] * progress / 180), box[2], (short) (box[3] * progress / 180) },
                    -1879048192);
        }

        if (effectActive) {
            // While the effect element plays, the 1024, 2048 or 16 key sets effectShown. The
            // element stops once its animation is done, but this method never clears effectShown.
            if (KeyInput.isPressed(1024) || KeyInput.isPressed(2048) || KeyInput.isPressed(16)) {
                effectShown = true;
            }

            LayoutRenderer.drawElement(graphics, 8, 18 + effectOffset, -1);

            if (LayoutRenderer.isAnimationDone(8, 18 + effectOffset)) {
                effectActive = false;
            }
        }

        if (effectShown) {
            Game.drawEffect(graphics, 25 + effectOffset, 120, 100);
        }

        tmpRect = LayoutRenderer.getRect((short) 8, (short) 14);
        LayoutRenderer.drawText(graphics,
                Game.hero.stats[56] + "/" + Game.hero.stats[57],
                tmpRect, 1);

        LayoutRenderer.drawElement(graphics, 8, 9, -1);
        LayoutRenderer.drawElement(graphics, 8, 10, -1);

        // Buff icons blink once their timer drops below 30.
        if (Game.hero.buffActive[0] && (Game.hero.buffTimers[0] >= 30 || Game.frameCount % 8 != 0)) {
            LayoutRenderer.drawElement(graphics, 8, 15, -1);
        }

        // The second buff uses element 16; below 30 it is also hidden on frames where
        // Game.frameCount is a multiple of 8.
        if (Game.hero.buffActive[1] && (Game.hero.buffTimers[1] >= 30 || Game.frameCount % 8 != 0)) {
            LayoutRenderer.drawElement(graphics, 8, 16, -1);
        }
    }

    /**
     * Draws two icons from layout 3, by default elements 0 and 2. Codes 131584 and 131585 replace
     * the first with 7 or 4, codes 131587 and 131586 replace the second with 9 or 11, and any
     * other code keeps the defaults.
     */
    public static final void drawTabIcons(Graphics graphics, int tabCode) {
        int iconA = 0;
        int iconB = 2;

        if (tabCode == 131584) {
            iconA = 7;
        } else if (tabCode == 131585) {
            iconA = 4;
        } else if (tabCode == 131587) {
            iconB = 9;
        } else if (tabCode == 131586) {
            iconB = 11;
        }

        LayoutRenderer.drawElement(graphics, 3, iconA, -1);
        LayoutRenderer.drawElement(graphics, 3, iconB, -1);
    }

    /**
     * Setup for a screen as pushNode enters it; ids without a case, and 0 and 2, need none.
     */
    private static void enterScreen(int screenId) {
        switch (screenId) {
            case 0:
                return;
            case 1:
                openPanel();
                return;
            case 2:
                return;
            case 3:
                refreshPanel();
                return;
            case 5:
                resetMenuState();
                return;
            case 7:
                openSkillMenu();
                return;
            case 8:
                buildRecordList();
                return;
            case 9:
                openMainMenu();
                return;
            case 12:
                applyShopMode();
                return;
            case 13:
                openLoadMenu();
                return;
            case 23:
                openEquipMenu();
                return;
            case 111:
                resetSaveState();
                return;
        }
    }

    private static void updateScreen(int screenId) {
        // frameCounter cycles 0 to 6 on every call, whatever the screen id.
        if (++frameCounter > 6) {
            frameCounter = 0;
        }

        switch (screenId) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                handleBackKey();
                return;
            case 5:
                updateItemMenu();
                return;
            case 7:
                updateSkillMenu();
                return;
            case 8:
                updateRecordList();
                return;
            case 9:
                updateMainMenu();
                return;
            case 12:
                updateShop();
                return;
            case 13:
                updateLoadMenu();
                return;
            case 23:
                return;
            case 111:
                updateSaveDialog();
                return;
        }
    }

    /**
     * Draw dispatch for one stacked id; id 14 is drawn here although enterScreen and updateScreen
     * have no case for it.
     */
    private static void drawScreen(Graphics graphics, int screenId) {
        switch (screenId) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                drawAttributePanel(graphics);
                return;
            case 5:
                drawBagPanel(graphics);
                return;
            case 7:
                drawSkillMenu(graphics);
                return;
            case 8:
                drawRecordList(graphics);
                return;
            case 9:
                drawMainMenu(graphics);
                return;
            case 12:
                drawShop(graphics);
                return;
            case 13:
                drawLoadMenu(graphics);
                return;
            case 14:
                drawStatsPanel(graphics);
                return;
            case 23:
                return;
            case 111:
                drawSaveList(graphics);
                return;
        }
    }

    /**
     * Moves one row up. Within a page the row drops first, then the view offset. At the top of a
     * page it moves to the previous page with the offset at that page's last row. Above page 0 it
     * wraps: a single page goes to its last row, otherwise page count - 2 is used with offset
     * pager[4]. Example, 12 rows at 5 per page: up from index 5 gives index 4; up from index 0
     * gives page 1, row 4, offset 2, which is index 11, the last row.
     */
    public static final void moveCursorUp(byte[] nav) {
        if (nav[0] < 1) {
            if (nav[8] < 1) {
                --nav[1];

                if (nav[1] < 0) {
                    if (nav[2] == 1) {
                        nav[1] = (byte) (nav[2] - 1);
                        nav[0] = (byte) (getPageSize(nav) - 1);
                        nav[8] = 0;
                        return;
                    }

                    nav[1] = (byte) (nav[2] - 2);
                    nav[0] = (byte) (getPageSize(nav) - 1);
                    nav[8] = nav[4];
                } else {
                    nav[8] = (byte) (getPageSize(nav) - 1);
                }
            } else {
                --nav[8];
            }
        } else {
            --nav[0];
        }
    }

    /**
     * Moves one row down. Above the page's last row the row rises; on the last row the view offset
     * grows instead, until it passes pageSize - 2, and then the next page starts at offset 0.
     * Going past the final item, or off the last row of a single-page list, wraps page, row and
     * offset to 0. Example, 12 rows at 5 per page: index 4 becomes offset 1, index 5; at index 8
     * (offset 4) the next press gives page 1, index 9; from index 11 it wraps to 0.
     */
    public static final void moveCursorDown(byte[] nav) {
        if (nav[0] > getPageSize(nav) - 2) {
            if (nav[8] <= getPageSize(nav) - 2) {
                if (nav[2] == 1 || getAbsoluteIndex(nav) >= getItemCount(nav) - 1) {
                    nav[0] = 0;
                    nav[8] = 0;
                    nav[1] = 0;
                } else {
                    ++nav[8];
                }
            } else {
                nav[8] = 0;
                ++nav[1];

                if (getAbsoluteIndex(nav) >= getItemCount(nav)) {
                    nav[0] = 0;
                    nav[8] = 0;
                    nav[1] = 0;
                }
            }
        } else if (getAbsoluteIndex(nav) >= getItemCount(nav) - 1) {
            nav[0] = 0;
            nav[8] = 0;
            nav[1] = 0;
        } else {
            ++nav[0];
        }
    }

    /**
     * Opens the save screen on slot 0 with every popup closed, and reads headers 1 and 2 to label
     * both slots.
     */
    public static final void resetSaveState() {
        saveSlot = 0;
        overwriteDialog = false;
        saveErrorDialog = false;
        saveDoneFlag = false;
        saveOkDialog = false;
        readSlotLabel(1);
        readSlotLabel(2);
    }

    public static final void readSlotLabel(int id) {
        Game.readSaveHeader(id);
        slotLabels = Game.getSaveLabels();
    }

    /**
     * slot is 1-based; it sets saveExists[slot - 1] and refreshes the labels.
     */
    public static final void markSlotUsed(int slot) {
        Game.saveExists[slot - 1] = true;
        slotLabels = Game.getSaveLabels();
    }

    public static final void updateSaveDialog() {
        // Popups are checked before any key, in this order: success, done, overwrite prompt, then
        // error.
        if (saveOkDialog) {
            if (dialogResult > 0) {
                saveOkDialog = false;
            }
            return;
        }

        if (saveDoneFlag) {
            if (dialogResult > 0) {
                saveDoneFlag = false;
            }
            return;
        }

        if (overwriteDialog) {
            // Result 1 or 3 (left key or the alternate confirm) overwrites and replaces the prompt
            // with a success or error popup; result 2 cancels.
            if (dialogResult == 1 || dialogResult == 3) {
                if (Game.saveGame("szsg_Name", saveSlot + 1)) {
                    overwriteDialog = false;
                    saveOkDialog = true;
                    showDialog("保存成功！", "确定", null, 0);
                    markSlotUsed(saveSlot + 1);
                } else {
                    overwriteDialog = false;
                    saveErrorDialog = true;
                    showDialog("保存时出现错误！", "确认", null, 0);
                    markSlotUsed(saveSlot + 1);
                }
            } else if (dialogResult == 2) {
                overwriteDialog = false;
            }
            return;
        }

        if (saveErrorDialog) {
            if (dialogResult > 0) {
                saveErrorDialog = false;
            }
            return;
        }

        // Keys 2 and 1 select slot 1 and slot 0; if both are set on the same call, key 1 is
        // applied last.
        if (KeyInput.isPressed(2)) {
            TextRenderer.scrollOffset = 0;
            TextRenderer.scrollTimer = 0;
            saveSlot = 1;
            KeyInput.clear();
        }

        if (KeyInput.isPressed(1)) {
            TextRenderer.scrollOffset = 0;
            TextRenderer.scrollTimer = 0;
            saveSlot = 0;
            KeyInput.clear();
        }

        if (KeyInput.isPressed(20480)) {
            // An occupied slot asks before overwriting; an empty one is saved at once, followed by
            // a success or error popup.
            if (Game.saveExists[saveSlot]) {
                overwriteDialog = true;
                showDialog("是否覆盖存档？", "覆盖", "取消", 0);
            } else if (Game.saveGame("szsg_Name", saveSlot + 1)) {
                markSlotUsed(saveSlot + 1);
                saveOkDialog = true;
                showDialog("保存成功！", "确定", null, 0);
            } else {
                saveErrorDialog = true;
                showDialog("保存时出现错误！", "确认", null, 0);
            }
            KeyInput.clear();
        } else if (KeyInput.isPressed(8192) || KeyInput.isPressed(32768)) {
            // Back (8192 or 32768) pops the screen and restores Game.returnState without clearing
            // keys.
            popNode();
            Game.setState(Game.returnState);
        }
    }

    public static final void drawSaveList(Graphics graphics) {
        Game.drawScene(graphics);
        LayoutRenderer.drawElement(graphics, 4, 1, -1);
        LayoutRenderer.drawElement(graphics, 4, 7, -1);
        LayoutRenderer.drawElement(graphics, 4, 8, -1);

        tmpRect = LayoutRenderer.getRect((short) 4, (short) 2);
        TextRenderer.drawString(graphics, "存档",
                tmpRect[0] + (tmpRect[2] - graphics.getFont().stringWidth("存档") >> 1),
                tmpRect[1] + (tmpRect[3] - UiConfig.lineHeight) / 2, Graphics.TOP | Graphics.LEFT, 16777215,
                0);

        // Layout elements 3 and 4 are the slot boxes and 5 and 6 their labels, so the slot index
        // is element minus 3. Each box gets a fill and a bevel, and the selected one gets an extra
        // sunken frame on top.
        for (int slot = 3; slot <= 4; slot++) {
            tmpRect = LayoutRenderer.getRectCopy(4, slot);
            fillRectArea(graphics, tmpRect, 1056528);
            drawBevelFrame(graphics, tmpRect);

            if (saveSlot == slot - 3) {
                drawSunkenFrame(graphics, tmpRect);
            }

            tmpRect = LayoutRenderer.getRectCopy(4, slot + 2);
            graphics.setColor(16777215);

            if (saveSlot == slot - 3) {
                TextRenderer.drawTextInRect(graphics, slotLabels[slot - 3], tmpRect, Graphics.TOP | Graphics.HCENTER,
                        16777215, 16711680);
            } else {
                TextRenderer.drawShadowTextInRect(graphics, slotLabels[slot - 3], 0, tmpRect,
                        Graphics.TOP | Graphics.HCENTER, 6961408, 16777215);
            }
        }
    }

    /**
     * Four nested outlines, each 1 pixel further in and 2 pixels smaller; the inner two share one
     * colour.
     */
    public static final void drawBevelFrame(Graphics graphics, short[] rect) {
        graphics.setColor(4004106);
        graphics.drawRect(rect[0], rect[1], rect[2], rect[3]);

        graphics.setColor(2952963);
        graphics.drawRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2);

        graphics.setColor(1049600);
        graphics.drawRect(rect[0] + 2, rect[1] + 2, rect[2] - 4, rect[3] - 4);

        graphics.setColor(1049600);
        graphics.drawRect(rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6);
    }

    /**
     * Two nested outlines, the inner one 1 pixel in and 2 pixels smaller.
     */
    public static final void drawSunkenFrame(Graphics graphics, short[] rect) {
        graphics.setColor(9496760);
        graphics.drawRect(rect[0], rect[1], rect[2], rect[3]);

        graphics.setColor(1341075);
        graphics.drawRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2);
    }

}
