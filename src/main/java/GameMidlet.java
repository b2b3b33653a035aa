import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The class the phone starts: it shows the game's canvas. */
public final class GameMidlet extends MIDlet {
    private Game game;

    protected void startApp() {
        if (game == null) {
            game = new Game();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
