import javax.microedition.lcdui.Canvas;

/**
 * Key bits of the game. Presses arrive from the phone's event thread and count from the next frame
 * on; clear() forgets the presses of the current frame.
 */
public final class KeyInput {
    private static int pending;
    private static int pressed;
    private static int held;

    public static synchronized void keyDown(int bits) {
        pending |= bits;
        held |= bits;
    }

    public static synchronized void keyUp(int bits) {
        held &= ~bits;
    }

    /** Called by the frame loop before each update: the presses since the last frame become current. */
    public static synchronized void nextFrame() {
        pressed = pending;
        pending = 0;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static void clear() {
        pressed = 0;
    }

    /** The bit of a MIDP key code, or 0 for a key the game does not use. */
    public static int toBits(int keyCode, int gameAction) {
        switch (keyCode) {
            case -6: return 4096;
            case -7: return 8192;
            case -8: return 32768;
            case '1': return 16;
            case '2': return 1;
            case '4': return 4;
            case '5': return 128;
            case '6': return 8;
            case '8': return 2;
            case '*': return 1024;
            case '#': return 2048;
        }
        switch (gameAction) {
            case Canvas.UP: return 1;
            case Canvas.DOWN: return 2;
            case Canvas.LEFT: return 4;
            case Canvas.RIGHT: return 8;
            case Canvas.FIRE: return 16384;
        }
        return 0;
    }
}
