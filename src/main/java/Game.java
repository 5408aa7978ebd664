/*
 * Runs the game as a MIDlet: it gets the Display and builds one GameCanvas, then passes lifecycle
 * calls on to it. It pauses the canvas before notifyPaused and, on a restart after setup, reopens
 * score entry or resumes play.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {


    Display display;
    GameCanvas engine = null;
    ScoreEntryForm highScoreForm = null;

    public Game() {
        display = Display.getDisplay(this);
        engine = new GameCanvas(this, display);
    }


    public void startApp() throws MIDletStateChangeException {
// Once running, come back to the high score entry if it was open, else resume the game.
        if (engine.initialized)
            if (engine.enteringScore) {
                highScoreForm.show();
            } else {
                engine.resume();
            }
    }

    public void pauseApp() {
        engine.pause();
        notifyPaused();
    }

    public void quit() {
        // destroyApp is called here first because the platform does not run destroyApp itself
        // after notifyDestroyed.
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        engine = null;
    }

}
