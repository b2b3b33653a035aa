import javax.microedition.lcdui.Graphics;

/**
 * Frames made of timed parts. Each part is placeholder art, a plain rectangle placed from the
 * anchor point: x, y, width, height, color, then the number of game frames it shows.
 */
public final class Animation {
    private final int[][] frames;

    public Animation(int[][] frames) {
        this.frames = frames;
    }

    public void draw(Graphics g, int frame, int part, int x, int y, boolean flip) {
        drawFrame(g, frame, part, x, y, flip, null);
    }

    public void drawFrame(Graphics g, int frame, int part, int x, int y, boolean flip, short[] offset) {
        int[] parts = frames[frame];
        int at = part * 6;
        if (offset != null) {
            x += offset[0];
            y += offset[1];
        }
        g.setColor(parts[at + 4]);
        g.fillRect(flip ? x - parts[at] - parts[at + 2] : x + parts[at], y + parts[at + 1], parts[at + 2],
                parts[at + 3]);
    }

    /** state is the part and its time; both are back at 0 once the frame has played through. */
    public void advance(int frame, short[] state) {
        int[] parts = frames[frame];
        if (++state[1] >= parts[state[0] * 6 + 5]) {
            state[1] = 0;
            if (++state[0] >= parts.length / 6) {
                state[0] = 0;
            }
        }
    }

    /** Brings a state left by another frame back inside this frame's parts. */
    public void getFrameBounds(int frame, short[] state) {
        if (state[0] >= frames[frame].length / 6) {
            state[0] = 0;
            state[1] = 0;
        }
    }
}
