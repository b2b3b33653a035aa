/*
 * Runs a short speech-bubble script above a speaker. When one of its triggers fires, it starts an
 * event and parses the matching script into dialogue entries, per-entry pause pairs and variable
 * commands. Script commands form entries three positions at a time, so entries, pauseTimes and
 * each command's entry number are all indexed by (position - 1) / 3. update steps through the
 * entries on a tick counter, setupEntry loads each entry's text, markup signs and box layout, and
 * render draws an animated box with the text above the speaker. After the last entry, the actor
 * returns to status 0 so it can trigger again.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScriptPlayer extends Actor {
    /**
     * Commands consumed so far while parsing, compared against total.
     */
    public int count = 0;
    /**
     * Read position in scriptBytes, moved past each opcode byte and by readValue past each
     * argument.
     */
    public int index = 0;
    /**
     * Number of script commands, read from the script's first byte.
     */
    public int total = 0;
    /**
     * True while the box's opening animation plays; drawFrame clears it when that animation wraps
     * to 0, and only then does render draw text.
     */
    public boolean started = false;
    /**
     * Gates all drawing; update clears it once an entry's text is fully shown and its first pause
     * has passed, hiding the box until the second pause ends.
     */
    public boolean active = true;
    /**
     * Index into Game.animations used for the box.
     */
    private short boxType;
    /**
     * Frame of the opening animation; boxFrame + 1 is the frame shown afterwards.
     */
    private short boxFrame;

    // Dialogue box position & dimensions [x, y, width, height]
    private short[] boxRect;

    // Maximum lines of text to render
    private int lineCount = 2;

    // Range of the text that is drawn
    private int startPos = 0;
    /**
     * Exclusive end of the drawn range; drawText lowers it when the text overflows lineCount
     * lines, and update then starts the next page there.
     */
    private int endPos = 0;

    // Number of dialogue markup signs
    private int signCount;

    /**
     * Color drawText starts with before any style sign changes it.
     */
    public int textColor = 0x765608;
    /**
     * Color of the current char, kept while the outline pass switches to fgColor.
     */
    public int savedColor = 0;

    // Animation state of the box's opening frame and of its shown frame
    public short[] openAnim = new short[2];
    public short[] shownAnim = new short[2];

    public final void enter() {}

    public final void exit() {}

    /**
     * Scans triggers from triggerIndex, and the first one whose condition holds and that
     * Game.startEvent accepts loads the script at the same index. Types other than 0, 1 and 5
     * match unconditionally. Returns true when there are no triggers, false while a script is
     * running, and resets triggerIndex to 0 after a full scan that started nothing.
     */
    public final boolean checkTriggers() {
        if (super.done) {
            return false;
        }
        if (super.triggers == null) {
            return true;
        }
        for (int idx = super.triggerIndex; idx < super.triggers.length; idx++) {
            super.trigger = super.triggers[idx];
            switch (super.trigger[0]) {
                case 0: // Player inside the actor's bounds
                    if (!checkPlayer() || !Game.player.canTrigger()) {
                        continue;
                    }
                    break;
                case 1: // Player inside the actor's bounds and key pressed
                    // Needs key code 16384 plus the same player checks as type 0; the input is
                    // cleared whenever this trigger does not fire.
                    if (!KeyInput.isPressed(16384) || !checkPlayer() || !Game.player.canTrigger()) {
                        KeyInput.clear();
                        continue;
                    }
                    break;
                case 5: // Player outside the actor's bounds
                    if (checkPlayer()) {
                        continue;
                    }
                    break;
            }
            // Set before startEvent is asked, so it stays set even if the event is refused.
            super.triggerFlag = 1;
            if (Game.startEvent(this)) {
                // The next scan starts after this trigger and wraps, so with 3 triggers, firing
                // index 2 sets triggerIndex to 0.
                super.triggerIndex = (short) ((idx + 1) % super.triggers.length);
                super.done = true;
                load(super.scripts[idx]);
                return true;
            }
        }

        super.triggerIndex = 0;
        return false;
    }

    /**
     * Array sizes assume three commands per entry with integer division, so total 6 gives 10 entry
     * values (2 entries) and 4 pause slots.
     */
    private void load(byte[] scriptBytes) {
        this.scriptBytes = scriptBytes;
        count = 0;
        index = 0;
        total = 0;
        // Commands from an earlier run are dropped so update applies only this script's ones.
        commands.removeAllElements();
        total = this.scriptBytes[index++];
        entries = new short[total / 3 * 5];   // 5 values for every 3 commands
        pauseTimes = new int[total / 3 * 2]; // 2 pause times for every 3 commands
        parseScript();
        setupEntry();
        signCount = signs.length / 3;
        setStatus((short) 1);
    }

    /**
     * Opcode 10 fills an entry's five values, 16 records a variable command, and 26 stores a
     * pause. For example, pause 800, entry, pause 1600 take positions 1 to 3, all of entry 0, and
     * give pauseTimes[0] = 10 and pauseTimes[1] = 20.
     */
    private void parseScript() {
        int pauseIndex = 0;
        int pos = 0;

        while (count < total) {
            count++;
            pos++;
            switch (scriptBytes[index++]) {
                case 10: // Add dialogue entry
                    entries[(pos - 1) / 3 * 5 + 0] = (short) readValue(10, 0);
                    entries[(pos - 1) / 3 * 5 + 1] = (short) readValue(10, 1);
                    entries[(pos - 1) / 3 * 5 + 2] = (short) readValue(10, 2);
                    entries[(pos - 1) / 3 * 5 + 3] = (short) readValue(10, 3);
                    entries[(pos - 1) / 3 * 5 + 4] = (short) readValue(10, 4);
                    break;

                case 16: // Modify variable on entry
                    // Variable commands take no position, so they belong to the entry of the last
                    // positioned command; one that comes first gets (0 - 1) / 3 = 0.
                    pos--;
                    int varIndex = readValue(16, 0);

                    int operator = readValue(16, 1);
                    int value    = readValue(16, 2);

                    if (varIndex >= 0) {
                        // Four strings per command: entry number, variable index, operator and
                        // value, which update parses back in that order.
                        commands.addElement(String.valueOf((pos - 1) / 3));
                        commands.addElement(String.valueOf(varIndex));
                        commands.addElement(String.valueOf(operator));
                        commands.addElement(String.valueOf(value));
                    }
                    break;

                case 26: // Pause before entry
                    int time = readValue(26, 0);
                    System.out.println(">>执行延时：pauseTime=" + time);

                    // pauseIndex counts pauses over the whole script, so the first, third and
                    // fifth pause go to slot 0 and the others to slot 1 of their entry.
                    if (pauseIndex++ % 2 == 0) {
                        // Dividing by 80 turns the script value into update ticks, so 800 becomes
                        // 10.
                        pauseTimes[(pos - 1) / 3 * 2 + 0] = time / 80;
                    } else {
                        pauseTimes[(pos - 1) / 3 * 2 + 1] = time / 80;
                    }
                    break;

                default:
                    // Unknown opcodes read no arguments, so the bytes that follow are taken as the
                    // next opcode.
                    System.out.println("warning>>在头顶上的对话脚本中使用了不支持的脚本");
            }
        }
    }

    /**
     * The argument's byte width comes from Game.scriptArgSizes for this opcode and argument
     * number.
     */
    private int readValue(int opcode, int arg) {
        int size = (Game.scriptArgSizes[opcode][arg]);
        int value = TextRenderer.readNumber(scriptBytes, index, size);
        index += size;
        return value;
    }

    /**
     * Each call adds one tick. After the first pause, text cut off by the last draw becomes the
     * next page and the count restarts. With all text shown the box hides until both pauses have
     * passed; then the entry's variable command runs and the next entry starts. With pauses 10 and
     * 20, the box hides at tick 11 and advances at tick 31.
     */
    public final void update() {
        boolean advanced = false;
        frameTick++;

        if (frameTick > pauseTimes[entryIndex * 2 + 0]) {
            if (endPos < text.length()) {
                startPos = endPos;
                endPos = text.length();
                frameTick = 0;
            } else if (frameTick > pauseTimes[entryIndex * 2] + pauseTimes[entryIndex * 2 + 1]) {
                // Only the first command recorded for this entry runs, because the loop breaks
                // after it.
                for (int i = 0; i < commands.size(); i += 4) {
                    int entryNo = Integer.parseInt((String) commands.elementAt(i));
                    if (entryNo != entryIndex) {
                        continue;
                    }

                    int destVar = Integer.parseInt((String) commands.elementAt(i + 1));
                    int operator = Integer.parseInt((String) commands.elementAt(i + 2));
                    int value = Integer.parseInt((String) commands.elementAt(i + 3));

                    if (destVar >= 0) {
                        // Operator 1 assigns, 0 adds and 2 assigns
                        // TextRenderer.computeValue(value); other operators leave the variable
                        // unchanged.
                        if (operator == 1) {
                            Game.variables[destVar] = (short) value;
                        } else if (operator == 0) {
                            Game.variables[destVar] += (short) value;
                        } else if (operator == 2) {
                            Game.variables[destVar] = (short) TextRenderer.computeValue(value);
                        }
                    }

                    break;
                }

                frameTick = 0;
                entryIndex++;
                advanced = true;
            } else {
                active = false;
            }
        }

        // entries.length / 5 is the entry count; passing it ends playback, clears done so
        // checkTriggers can fire again, and sets up entry 0.
        if (entryIndex >= entries.length / 5) {
            entryIndex = 0;
            super.done = false;
            setStatus((short) 0);
            frameTick = 0;
            active = false;
            advanced = true;
        }

        if (advanced) {
            setupEntry();
        }
    }

    private void setupEntry() {
        active = true;
        started = true;
        mode = entries[entryIndex * 5 + 0];
        speaker = entries[entryIndex * 5 + 1];

        textId = entries[entryIndex * 5 + 4];
        text = Game.getDialogText(textId);
        signs = Game.getDialogSigns(textId);
        signCount = signs.length / 3;
        startPos = 0;
        endPos = text.length();

        if (mode == 0) {
            // Full dialogue box mode
            boxType = 1;
            boxFrame = 1;
            boxRect = new short[]{0, 0, 114, 46};
            lineCount = 2;
        } else if (mode == 1) {
            // Compact single-line mode
            boxType = 1;
            boxFrame = 3;
            boxRect = new short[]{0, 0, 114, 23};
            lineCount = 1;
        }
    }

    public final void drawOverlay(Graphics g, int cameraX, int cameraY) {}

    /**
     * Draws only when props[3] is 1 and speaker is set, and hides while the talker has flag 256 or
     * props[3] of 3. Text waits for the opening animation, in a box-sized rectangle centred on the
     * talker with its top 30 pixels plus the box height above the talker.
     */
    public final void render(Graphics g) {
        if (1 != super.props[3]) {
            return;
        }

        if (speaker == 0) {
            return;
        }

        Actor talker;
        if (speaker == 1) {
            talker = Game.player;
        } else {
            talker = Game.actors[speaker];
        }

        if (talker == null) {
            return;
        }

        short talkerX = talker.props[8];
        short talkerY = talker.props[9];

        g.setColor(0);

        if (active && text != null && !talker.hasFlag(256) && talker.props[3] != 3) {
            drawFrame(g, talkerX - Camera.getX(), talkerY - Camera.getY());

            if (!started) {
                short[] textRect = new short[]{
                        (short) (talkerX - Camera.getX() - boxRect[2] / 2),
                        (short) (talkerY - Camera.getY() - 25 - boxRect[3] - 5),
                        boxRect[2],
                        boxRect[3]
                };
                // The returned end marks where this page was cut; update uses it to start the next
                // page.
                endPos = drawText(g, text, signs, startPos, endPos, lineCount, textRect, -1);
            }
        }
    }

    /**
     * Draws chars from startPos up to endPos, wrapping at the rectangle's right edge or at a
     * newline sign. Signs are triples of char index, kind and style id, and the first sign at a
     * char's index applies before that char. With fgColor >= 0 each char gets a one-pixel outline
     * in that color. Returns where it ran out of lines, or text.length() once the last char is
     * drawn.
     */
    public final int drawText(Graphics g, String text, short[] signData, int startPos, int endPos, int maxLines, short[] textRect, int fgColor) {
        int x = textRect[0];
        // Text starts 3 pixels below the rectangle's top.
        int y = 3 + textRect[1];
        int lineCount = 0;
        boolean newLine = false;

        g.setColor(textColor);
        for (int i = startPos; i < endPos; i++) {
            newLine = false;

            for (int j = 0; j < signCount; j++) {
                if (i == signData[j * 3 + 0]) {
                    switch (signData[j * 3 + 1]) {
                        case 0: // Forced newline
                            newLine = true;
                            break;
                        case 1: // Disable this sign
                            // Kind 1 is rewritten to -1 in the shared signs array, so later passes
                            // reach the default branch for it.
                            signData[j * 3 + 1] = -1;
                            break;
                        case 2: // Apply text style
                            short colorId = signData[j * 3 + 2];
                            g.setColor(Game.getStyleColor(colorId));
                            g.setFont(Game.getStyleFont(colorId));
                            Game.applyStyle(g, g.getFont(), colorId);
                            break;
                        case 3: // Reset to the default text style
                            g.setColor(Game.getStyleColor(0));
                            g.setFont(Game.getStyleFont(0));
                            Game.applyStyle(g, g.getFont(), 0);
                            break;
                        default:
                            System.out.println("matchDialogSign():no match the dialog text sign = " + signData[j * 3 + 1]);
                    }
                    break;
                }
            }

            char c = text.charAt(i);
            // With a box at x 0 and width 114, a 12-pixel char at x 108 wraps, since 120 > 114.
            if (newLine || x + g.getFont().charWidth(c) > textRect[0] + textRect[2]) {
                lineCount++;
                x = textRect[0];
                y += UiConfig.lineHeight;

                if (lineCount >= maxLines) {
                    // endPos is also the loop bound, so this ends the loop and leaves the char at
                    // i for the next page.
                    endPos = i;
                    continue;
                }
            }

            savedColor = g.getColor();
            if (fgColor >= 0) {
                g.setColor(fgColor);
                g.drawChar(c, x + 1, y, Graphics.TOP | Graphics.LEFT);
                g.drawChar(c, x - 1, y, Graphics.TOP | Graphics.LEFT);
                g.drawChar(c, x, y + 1, Graphics.TOP | Graphics.LEFT);
                g.drawChar(c, x, y - 1, Graphics.TOP | Graphics.LEFT);
            }

            g.setColor(savedColor);
            g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            x += g.getFont().charWidth(c);

            // Drawing the text's last char reports the full length, so update sees nothing left to
            // page.
            if (i == text.length() - 1) {
                endPos = text.length();
            }
        }

        return endPos;
    }

    /**
     * animState holds the animation state, which advance updates. Returns true once both values
     * are back to 0.
     */
    public final boolean drawBox(Graphics g, int resIndex, short frame, short[] animState, int x, int y) {
        Animation animation = Game.animations[resIndex];

        // The current state is drawn before it advances, so the check below sees the state for the
        // next call.
        animation.draw(g, frame, animState[0], x, y, false);
        animation.advance(frame, animState);

        if (animState[0] == 0 && animState[1] == 0) {
            return true;
        }

        return false;
    }

    /**
     * Plays boxFrame with openAnim until its animation returns to 0, then keeps showing boxFrame +
     * 1 with shownAnim.
     */
    public final void drawFrame(Graphics g, int x, int y) {
        if (started) {
            if (drawBox(g, boxType, boxFrame, openAnim, x, y)) {
                started = false;
            }
        } else {
            drawBox(g, boxType, (short)(boxFrame + 1), shownAnim, x, y);
        }
    }

    private boolean checkPlayer() {
        return checkBounds(Game.player);
    }

    /**
     * True when target's props[8], props[9] point lies inside this actor's getBounds rectangle.
     */
    private boolean checkBounds(GameState target) {
        short[] bounds = getBounds();

        return TextRenderer.pointInRect(target.props[8], target.props[9],
                bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * Saving also resets playback to idle; only props are written, and loadState reads just those
     * back.
     */
    public final void saveState(DataOutputStream dos) throws Exception {
        entryIndex = 0;
        super.done = false;
        setStatus((short) 0);
        frameTick = 0;
        active = false;
        TextRenderer.writeShorts(super.props, dos);
    }

    public final void loadState(DataInputStream dis) throws Exception {
        super.props = TextRenderer.readShorts(dis);
    }

    /**
     * Current entry, which takes 5 values in entries and 2 in pauseTimes.
     */
    private int entryIndex;
    /**
     * Ticks since the current page or entry began, compared against pauseTimes.
     */
    private int frameTick;

    private byte[] scriptBytes;
    private short[] entries; // 0:mode, 1:speaker, 4:textId

    private int[] pauseTimes; // two delays per entry, in frames

    /**
     * Flat list of strings, four per variable command.
     */
    private Vector commands = new Vector();
    public int mode;
    /**
     * 0 draws nothing, 1 is the player, and other values index Game.actors.
     */
    public int speaker;
    public int textId;
    private String text;
    private short[] signs;
}
