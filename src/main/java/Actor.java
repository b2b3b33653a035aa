import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A thing in the scene. props: 0 the animation of its body, 2 flags, 3 status (1 playing a script,
 * 3 not shown), 8 and 9 the position of its feet, 10 and 11 its width and height.
 */
public class Actor {
    public short[] props = new short[12];
    public boolean done;
    public short[][] triggers;
    public short[] trigger;
    public short triggerIndex;
    public byte triggerFlag;
    public byte[][] scripts;

    public final boolean hasFlag(int mask) {
        return (props[2] & mask) != 0;
    }

    public final void setStatus(short status) {
        props[3] = status;
    }

    /** x, y, width and height, with the feet at the middle of the bottom edge. */
    public final short[] getBounds() {
        return new short[] { (short) (props[8] - props[10] / 2), (short) (props[9] - props[11]), props[10],
                props[11] };
    }

    /** Draws the body, frame 1 of its animation, relative to the camera. */
    public void render(Graphics g) {
        if (props[3] == 3) {
            return;
        }
        Game.animations[props[0]].draw(g, 1, 0, props[8] - Camera.getX(), props[9] - Camera.getY(), false);
    }

    public void saveState(DataOutputStream dos) throws Exception {
        TextRenderer.writeShorts(props, dos);
    }

    public void loadState(DataInputStream dis) throws Exception {
        props = TextRenderer.readShorts(dis);
    }
}
