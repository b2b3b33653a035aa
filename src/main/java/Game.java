/*
 * Runs the whole game on one thread that the constructor starts: each loop of about 80 ms takes
 * the keys, runs one update and repaints, and serviceRepaints waits for paint so drawing never
 * overlaps the next update. The game's state is static and shared with GameMenu, Camera, KeyInput
 * and the actors. It covers the hero (also the camera's player), the scene's actors, the script
 * variables and one char per quest. newGame builds all of it. loadGame rebuilds it with newGame,
 * then overwrites it from a record store in the exact order saveGame wrote it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas and the game's state. Its thread runs one frame every 80 ms: the keys
 * pressed since the last frame, the update of the current state (or of the menu or dialog open),
 * the repaint.
 */
public final class Game extends Canvas implements Runnable {
    public static final byte playState = 4;
    /** 2 title, 4 play, 7 system (opens the save screen). */
    public static byte state = 2;
    /**
     * Set to playState each time the pause menu, a shop or the save screen is pushed.
     */
    public static byte returnState = playState;
    /** 13 while there is no scene to draw behind the menus (the title). */
    public static int screenMode = 13;
    /**
     * Counts loops of run, one per frame after the repaint.
     */
    public static int frameCount;
    public static int statsPage;
    public static String helpText = "方向键行走，左软键打开菜单，右软键查看任务，*键装备店，#键道具店，确定键与人交谈。";
    public static String heroTitle;

    public static GameState hero;
    public static GameState player;
    public static Actor[] actors;
    public static short[] variables;
    public static char[] questStates;

    public static final int sceneWidth = 480;
    public static final int sceneHeight = 480;
    /** The scene's place in UiConfig.placeNames. */
    public static final int placeId = 2;

    /** 0 the hero (0 HUD head, 1 body, 2 portrait), 1 the speech box, 2 the others' bodies, 25 an effect. */
    public static final Animation[] animations = new Animation[26];

    /** Byte sizes of the arguments of the overhead dialogue's opcodes 10, 16 and 26. */
    public static final byte[][] scriptArgSizes = new byte[27][];

    public static final String[] questTexts = {
        "下山", "向师父辞行，下山历练。",
        "寻找药草", "在山脚下采集三株药草，交给村里的郎中。",
        "送信", "把密信送到城镇的军营，交给将军。",
        "清除山贼", "山贼在美人坡一带出没，去把他们赶走。",
        "拜见长老", "到长老家中拜见长老。",
        "修补城墙", "帮城镇的工匠收集修补城墙的石料。",
        "寻找失物", "九阴村的村民丢了东西，帮他找回来。",
        "学习剑法", "跟师父学会九宫剑法的第一式。",
        "上古迷阵", "听说上古迷阵里藏着宝物，去探个究竟。"
    };

    /**
     * Indexed by slot - 1; filled by readSaveHeader.
     */
    public static boolean[] saveExists = new boolean[2];
    /**
     * Indexed by slot - 1; stay empty strings until loadSaveHeaders runs or a slot is saved.
     */
    private static String[] saveLabels = { "", "" };

    private static final String[] dialogTexts = {
        "欢迎来到九宫山。最近山下不太平，出门在外要小心。",
        "多谢长老提醒。",
        "站住！前面是军营，闲人免进。",
        "别走太远了！"
    };
    // Triples of position, type (0 newline, 2 style, 3 default style) and argument. Text 0 has three
    // lines, one more than the box holds, whatever the width of a char.
    private static final short[][] dialogSigns = {
        { 4, 2, 1, 7, 3, 0, 8, 0, 0, 16, 0, 0, 20, 2, 1, 23, 3, 0 },
        {},
        { 0, 2, 1, 3, 3, 0 },
        {}
    };
    /**
     * The style argument of a dialog sign indexes both this table and styleFonts, so the two must
     * stay the same length.
     */
    private static final int[] styleColors = { 0x765608, 0xC00000 };
    private static final Font[] styleFonts = { UiConfig.smallFont, UiConfig.boldFont };

    // The new game: the hero's stats as index and value, his items, his skills' levels, the quests.
    private static final int[] heroStart = {
        0, 3, 2, 12, 4, 80, 5, 120, 6, 30, 7, 60, 8, 25, 9, 18, 10, 40, 11, 500, 23, 100, 24, 40,
        26, -1, 27, 2, 28, -1, 33, 15, 37, 9, 51, 20, 52, 60, 55, 1, 56, 12, 57, 20, 58, 0
    };
    /**
     * The amount of each item, by its index in Item.all; newGame reads one entry per catalogue
     * item, so this needs at least as many entries.
     */
    private static final int[] startItems = { 1, 1, 1, 0, 3, 2, 1, 1, 1 };
    /**
     * Copied into the first four entries of SkillTable.levels.
     */
    private static final byte[] startSkills = { 1, 2, 3, 0 };
    /**
     * One state char per quest, nine as in questTexts. Worked through questsIn, "bbcbdbcda" gives
     * active quests 0 to 7 and finished quest 4 only.
     */
    private static final String startQuests = "bbcbdbcda";

    // Overhead dialogue: the command count, then opcode 10 (mode, speaker, 0, 0, text), 26 (time in
    // ms) and 16 (variable, operator, value).
    private static final byte[][] scripts = {
        { 8, 10, 0, 2, 0, 0, 0, 0, 26, 6, 64, 26, 3, 32, 16, 0, 1, 0, 1,
            10, 1, 1, 0, 0, 0, 1, 26, 6, 64, 26, 3, 32, 16, 1, 0, 0, 1 },
        { 4, 10, 0, 3, 0, 0, 0, 2, 26, 6, 64, 26, 3, 32, 16, 2, 2, 0, 100 },
        { 3, 10, 1, 3, 0, 0, 0, 3, 26, 6, 64, 26, 3, 32 }
    };

    /**
     * Part and time for drawEffect, shared by every effect, so each call steps the same counter.
     */
    private static final short[] effectState = new short[2];

    static {
        // Opcode 10 takes four one-byte arguments and a two-byte text id, six bytes in all. In
        // script 0, "10, 0, 2, 0, 0, 0, 0" is mode 0, speaker 2 and dialog text 0.
        scriptArgSizes[10] = new byte[] { 1, 1, 1, 1, 2 };
        scriptArgSizes[16] = new byte[] { 1, 1, 2 };
        scriptArgSizes[26] = new byte[] { 2 };
        // Three one-part frames: frame 0 is drawn by the HUD, frame 1 by Actor.render and frame 2
        // as the portrait.
        animations[0] = new Animation(new int[][] {
            { -10, -30, 20, 28, 0xE0B080, 1 },
            { -8, -24, 16, 24, 0x2050C0, 1 },
            { -20, -64, 40, 64, 0x2050C0, 1 }
        });
        int[][] box = new int[5][];
        box[0] = new int[] { -57, -32, 114, 2, 0xF0E0B0, 1 };
        // Frames 1 and 3 have several parts that each last one game frame, so advance steps the
        // box through its sizes.
        box[1] = new int[] { -19, -76, 38, 46, 0xF0E0B0, 1, -38, -76, 76, 46, 0xF0E0B0, 1, -57, -76, 114, 46, 0xF0E0B0, 1 };
        box[2] = new int[] { -57, -76, 114, 46, 0xF0E0B0, 1 };
        box[3] = new int[] { -19, -53, 38, 23, 0xF0E0B0, 1, -57, -53, 114, 23, 0xF0E0B0, 1 };
        box[4] = new int[] { -57, -53, 114, 23, 0xF0E0B0, 1 };
        animations[1] = new Animation(box);
        animations[2] = new Animation(new int[][] { { -8, -24, 16, 24, 0xA04020, 1 }, { -8, -24, 16, 24, 0xA04020, 1 } });
        // One frame of three parts lasting two game frames each, so drawEffect shows squares of
        // 20, 40 and 60 pixels, repeating every six frames.
        animations[25] = new Animation(new int[][] {
            { -10, -10, 20, 20, 0xFFE040, 2, -20, -20, 40, 40, 0xFFC020, 2, -30, -30, 60, 60, 0xFFA000, 2 }
        });
    }

    public Game() {
        // The screen is then the 240 by 320 area that Camera, paint and the layouts assume.
        setFullScreenMode(true);
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            // Moves the presses since the last frame into the current set before update reads
            // them.
            KeyInput.nextFrame();
            update();
            repaint();
            serviceRepaints();
            frameCount++;
            // The wait keeps each frame near 80 ms; for example, 30 ms of work leaves a 50 ms
            // sleep, and a frame over 80 ms leaves none.
            long wait = 80 - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop, and with it the thread.
                    return;
                }
            }
        }
    }

    private static void update() {
        // Only one branch runs per frame: an open dialog comes first, then the current menu, then
        // the state.
        if (GameMenu.dialogOpen) {
            GameMenu.updateDialog();
        } else if (GameMenu.currentId != -1) {
            GameMenu.refreshCurrent();
        } else if (state == 2) {
            // Fire (16384) or the left soft key (4096) starts a new game; the right soft key
            // (8192) opens menu node 13.
            if (KeyInput.isPressed(16384 | 4096)) {
                newGame();
                changeState(playState);
            } else if (KeyInput.isPressed(8192)) {
                GameMenu.pushNode(13);
            }
        } else if (state == playState) {
            updatePlay();
        } else if (state == 7) {
            returnState = playState;
            GameMenu.pushNode(111);
        }
    }

    private static void updatePlay() {
        // Each menu key returns at once, so the hero does not move in the frame a menu opens.
        if (KeyInput.isPressed(4096)) {
            returnState = playState;
            GameMenu.pushNode(9);
            return;
        }
        if (KeyInput.isPressed(8192)) {
            GameMenu.pushNode(8);
            return;
        }
        if (KeyInput.isPressed(1024 | 2048)) {
            returnState = playState;
            // The star key (1024) gives shop mode 0, the hash key (2048) mode 1.
            GameMenu.setShopMode((byte) (KeyInput.isPressed(1024) ? 0 : 1));
            GameMenu.pushNode(12);
            return;
        }
        int x = hero.props[8];
        int y = hero.props[9];
        // Four pixels a frame per held direction; two held keys move diagonally.
        if (KeyInput.isHeld(1)) {
            y -= 4;
        }
        if (KeyInput.isHeld(2)) {
            y += 4;
        }
        if (KeyInput.isHeld(4)) {
            x -= 4;
        }
        if (KeyInput.isHeld(8)) {
            x += 4;
        }
        // Keeps half the 16-pixel width inside the scene, so x stays in 8..472; y is the feet,
        // kept in 24..480 so the 24-pixel body stays inside. For example, x = 5 becomes 8.
        hero.props[8] = (short) Math.max(8, Math.min(x, sceneWidth - 8));
        hero.props[9] = (short) Math.max(24, Math.min(y, sceneHeight));

        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof ScriptPlayer) {
                ScriptPlayer script = (ScriptPlayer) actors[i];
                // Every zone checks its triggers each frame; only a zone whose status is 1 runs
                // its script.
                script.checkTriggers();
                if (script.props[3] == 1) {
                    script.update();
                }
            }
        }

        if (hero.cooldown > 0) {
            hero.cooldown--;
        }
        for (int b = 0; b < 2; b++) {
            // A timer counts down only while its buff is active; reaching 0 ends the buff. An item
            // value of 200 lasts 200 frames, about 16 seconds.
            if (hero.buffActive[b] && --hero.buffTimers[b] <= 0) {
                hero.buffActive[b] = false;
            }
        }
    }

    protected void paint(Graphics g) {
        g.setFont(UiConfig.smallFont);
        g.setClip(0, 0, 240, 320);
        // An open menu replaces the scene, the title shows its text, and other states show the
        // scene and HUD; a dialog is drawn on top of any of them.
        if (GameMenu.currentId != -1) {
            GameMenu.drawStack(g);
        } else if (state == 2) {
            GameMenu.drawBackdrop(g);
            // 16777215 is 0xFFFFFF, white; the last argument 0 is the outline color.
            TextRenderer.drawString(g, "按确定键开始新游戏", 120, 150, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            // Labels of the left and right soft keys, in the bottom corners.
            TextRenderer.drawString(g, "开始", 2, 318, Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
            TextRenderer.drawString(g, "读取", 238, 318, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
        } else {
            drawScene(g);
            GameMenu.drawStatusPanel(g, 0);
        }
        if (GameMenu.dialogOpen) {
            GameMenu.drawDialog(g);
        }
    }

    protected void keyPressed(int keyCode) {
        KeyInput.keyDown(toBits(keyCode));
    }

    protected void keyReleased(int keyCode) {
        KeyInput.keyUp(toBits(keyCode));
    }

    private int toBits(int keyCode) {
        int action = 0;
        // getGameAction throws for a code that has no game action; action then stays 0, so only
        // the key code itself is mapped.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // a key with no game action
        }
        return KeyInput.toBits(keyCode, action);
    }

    public static void setState(byte newState) {
        state = newState;
        // Only the title has no scene behind its menus.
        screenMode = newState == 2 ? 13 : 0;
    }

    /** Enters a state with the game that is loaded now. */
    public static void changeState(int newState) {
        // GameMenu gets the current hero before the state changes, so a loaded game must be in
        // hero first.
        GameMenu.setGame(hero);
        setState((byte) newState);
    }

    /** The game as a new game starts it, the scene's actors included. */
    public static void newGame() {
        hero = new GameState();
        // One object: the camera follows the hero.
        player = hero;
        // Pairs of stat index and value: for example, "0, 3" sets level 3, "11, 500" 500 gold and
        // "27, 2" wears item 2 in slot 1.
        for (int i = 0; i < heroStart.length; i += 2) {
            hero.stats[heroStart[i]] = heroStart[i + 1];
        }
        hero.props[8] = 240;
        hero.props[9] = 300;
        hero.props[10] = 16;
        hero.props[11] = 24;
        heroTitle = "九宫山弟子";
        // Equipment with an amount enters the equipment table: items 0 to 2 start at 1 and item 3
        // at 0, so the table holds items 0, 1 and 2.
        for (int i = 0; i < Item.all.length; i++) {
            setAmount(Item.all[i], startItems[i]);
        }
        System.arraycopy(startSkills, 0, SkillTable.levels, 0, 4);
        variables = new short[8];
        questStates = startQuests.toCharArray();
        // saveGame and loadGame handle the actors by index, so this order and count must match
        // between a save and the game that loads it.
        actors = new Actor[] {
            zone(0, 0, 200, 230, 60, 50),
            zone(1, 1, 330, 290, 60, 60),
            body(200, 200),
            body(330, 260),
            zone(5, 2, 240, 400, 400, 380)
        };
    }

    /** How many of an item the hero has; equipment he has goes in his equipment table. */
    private static void setAmount(Item item, int amount) {
        item.amount = amount;
        // Goods never enter the table; equipment at 0 is not added, but nothing here removes it,
        // which is why loadGame clears the table before calling this.
        if (item.slot >= 0 && amount > 0) {
            hero.equipmentTable.put(String.valueOf(item.id), item);
        }
    }

    private static Actor body(int x, int y) {
        Actor actor = new Actor();
        // Animation 2 is the others' body; Actor.render draws its frame 1.
        actor.props[0] = 2;
        actor.props[8] = (short) x;
        actor.props[9] = (short) y;
        actor.props[10] = 16;
        actor.props[11] = 24;
        return actor;
    }

    private static ScriptPlayer zone(int triggerType, int script, int x, int y, int w, int h) {
        ScriptPlayer zone = new ScriptPlayer();
        // The position is the zone's feet, the middle of its bottom edge. zone(5, 2, 240, 400,
        // 400, 380) covers x 40..440 and y 20..400, the village drawScene paints.
        zone.props[8] = (short) x;
        zone.props[9] = (short) y;
        zone.props[10] = (short) w;
        zone.props[11] = (short) h;
        zone.triggers = new short[][] { { (short) triggerType } };
        zone.scripts = new byte[][] { scripts[script] };
        return zone;
    }

    /** An event may start while the game is in play with no menu or dialog open. */
    public static boolean startEvent(Actor actor) {
        // True only in play with no menu current and no dialog open.
        return state == playState && GameMenu.currentId == -1 && !GameMenu.dialogOpen;
    }

    /** Grass, the village, then the player and the actors, relative to the camera. */
    public static void drawScene(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x3C6E28);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x8A7A50);
        g.fillRect(40 - Camera.getX(), 20 - Camera.getY(), 400, 380);
        // The player is drawn first, so actors cover him where they overlap.
        player.render(g);
        for (int i = 0; i < actors.length; i++) {
            actors[i].render(g);
        }
    }

    public static void drawEffect(Graphics g, int id, int x, int y) {
        // Draws the current part of frame 0, then steps the part and its time.
        animations[id].draw(g, 0, effectState[0], x, y, false);
        animations[id].advance(0, effectState);
    }

    public static DataInputStream openResource(String name) {
        // The leading slash looks the name up from the root of the application's resources.
        return new DataInputStream(Game.class.getResourceAsStream("/" + name));
    }

    public static String getDialogText(int id) {
        return dialogTexts[id];
    }

    public static short[] getDialogSigns(int id) {
        return dialogSigns[id];
    }

    public static int getStyleColor(int id) {
        return styleColors[id];
    }

    public static Font getStyleFont(int id) {
        return styleFonts[id];
    }

    public static void applyStyle(Graphics g, Font font, int id) {
        g.setFont(font);
        g.setColor(styleColors[id]);
    }

    /** Quests that have started: every state but 'a'. */
    public static int[] getActiveQuests() {
        return questsIn("bcd");
    }

    public static int[] getFinishedQuests() {
        return questsIn("d");
    }

    /**
     * Collects matching indexes into an array as long as questStates, then copies out exactly
     * count of them.
     */
    private static int[] questsIn(String states) {
        int count = 0;
        int[] ids = new int[questStates.length];
        for (int i = 0; i < questStates.length; i++) {
            if (states.indexOf(questStates[i]) >= 0) {
                ids[count++] = i;
            }
        }
        int[] found = new int[count];
        System.arraycopy(ids, 0, found, 0, count);
        return found;
    }

    /** Slot 1 or 2: a record store holding the slot's label, then the game. */
    public static boolean saveGame(String name, int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytes);
            // The stat count goes first so loadGame knows how many ints follow.
            dos.writeInt(hero.stats.length);
            for (int i = 0; i < hero.stats.length; i++) {
                dos.writeInt(hero.stats[i]);
            }
            hero.saveState(dos);
            for (int i = 0; i < Item.all.length; i++) {
                dos.writeInt(Item.all[i].amount);
            }
            dos.write(SkillTable.levels);
            TextRenderer.writeShorts(variables, dos);
            dos.writeUTF(new String(questStates));
            for (int i = 0; i < actors.length; i++) {
                actors[i].saveState(dos);
            }
            // Place name, level (stat 0) and gold (stat 11), shown in the save slot.
            String label = UiConfig.placeNames[placeId] + " 等级" + hero.stats[0] + " 金币" + hero.stats[11];
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            new DataOutputStream(header).writeUTF(label);

            // The store is created on first use; a new store gets the header as record 1 and the
            // game as record 2, and later saves overwrite those two records.
            RecordStore store = RecordStore.openRecordStore(name + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(header.toByteArray(), 0, header.size());
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            } else {
                store.setRecord(1, header.toByteArray(), 0, header.size());
                store.setRecord(2, bytes.toByteArray(), 0, bytes.size());
            }
            store.closeRecordStore();
            // Keeps the shown label in step without reading the store again.
            saveLabels[slot - 1] = label;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Puts back the game of a slot over a new game; false when the slot cannot be read. */
    public static boolean loadGame(String name, int slot) {
        try {
            // false: a slot never saved throws here, and the method returns false.
            RecordStore store = RecordStore.openRecordStore(name + slot, false);
            byte[] data = store.getRecord(2);
            store.closeRecordStore();
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // Resets everything and recreates the actors that the loop below fills; stats beyond
            // the saved count keep their new-game values.
            newGame();
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                hero.stats[i] = dis.readInt();
            }
            hero.loadState(dis);
            // newGame filled the table with the start equipment; setAmount below refills it from
            // the saved amounts.
            hero.equipmentTable.clear();
            for (int i = 0; i < Item.all.length; i++) {
                setAmount(Item.all[i], dis.readInt());
            }
            // Reads exactly as many bytes as SkillTable.levels holds, the count saveGame wrote.
            dis.readFully(SkillTable.levels);
            variables = TextRenderer.readShorts(dis);
            questStates = dis.readUTF().toCharArray();
            for (int i = 0; i < actors.length; i++) {
                actors[i].loadState(dis);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads whether slot 1 or 2 holds a game, and its label. */
    public static void readSaveHeader(int slot) {
        // Defaults first, so any failure below leaves the slot marked empty.
        saveExists[slot - 1] = false;
        saveLabels[slot - 1] = "无存档";
        try {
            // Only record 1, the label, is read.
            RecordStore store = RecordStore.openRecordStore("szsg_Name" + slot, false);
            byte[] header = store.getRecord(1);
            store.closeRecordStore();
            saveLabels[slot - 1] = new DataInputStream(new ByteArrayInputStream(header)).readUTF();
            saveExists[slot - 1] = true;
        } catch (Exception e) {
            // no record store: the slot is empty
        }
    }

    public static void loadSaveHeaders() {
        readSaveHeader(1);
        readSaveHeader(2);
    }

    public static String[] getSaveLabels() {
        return saveLabels;
    }
}
