import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The class the phone starts: it shows the game's canvas. */
public final class GameMidlet extends MIDlet {
    protected void startApp() {
        Display.getDisplay(this).setCurrent(new Game());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
