/*
 * Asks for a player name after a high score and files it into the canvas's score table. setScore
 * clears the field and records the score, and show then puts the form on screen. commandAction
 * acts only while the canvas is entering a score. OK writes the score and name, sorts and saves
 * the table, and Cancel discards the score. Both then reset the canvas's play flags and hand the
 * display back to it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class HighScoreForm extends Form implements CommandListener {

    Display display = null;
    GameCanvas engine = null;
    Command cancelCommand = null;
    Command okCommand = null;
    TextField nameField = null;
    int score = 0;

    public HighScoreForm(Display display, GameCanvas engine) {
        super("排行榜");
        this.display = display;
        this.engine = engine;
        cancelCommand = new Command("取消", Command.BACK, 1);
        okCommand = new Command("确定", Command.OK, 1);
        // The field starts empty, accepts any input type and holds at most four characters.
        nameField = new TextField("高手，请留下大名！", "", 4, TextField.ANY);
        this.addCommand(cancelCommand);
        this.addCommand(okCommand);
        this.setCommandListener(this);
        this.append(nameField);
    }

    public void show() {
        display.setCurrent(this);
    }

    /**
     * Call before show, so a new entry starts with an empty field and the score stored is the
     * current one.
     */
    public void setScore(int score) {
        nameField.setString("");
        this.score = score;
    }

    public void commandAction(Command c, Displayable s) {
        // These two flags are set on every command, before the enteringScore check, even when no
        // entry is pending.
        engine.paused = false;
        engine.initialized = true;
        if (engine.enteringScore) {
            if (c == cancelCommand) {
                // Cancel drops the score and leaves play through the loader (loadMode 4) for the
                // ranking, as the game's own path without a high score does.
                engine.score = 0;
                engine.loadMode = 4;
                engine.stepCounter = 0;
                engine.changeStage = 1;
                engine.enteringScore = false;
                engine.gameOver = false;
                engine.gameActive = false;
                engine.runStatus = 0;
                display.setCurrent(engine);
            }
            if (c == okCommand) {
                if (engine.enteringScore) {
                    String name = nameField.getString();
                    // A name made only of spaces gets the default, while a nonblank name is stored
                    // untrimmed, spaces included.
                    if (name.trim().length() == 0) {
                        name = "玩家";
                    }
                    // The new score takes the last slot of the table before it is sorted and saved.
                    engine.highScores[engine.highScores.length - 1] = score;
                    engine.highNames[engine.highScores.length - 1] = name;
                    engine.refreshRanks();
                    // The table is saved only after refreshRanks, so the stored order matches the
                    // ranks.
                    engine.saveScores();
                    // This is the same reset as the Cancel branch, done after the score is filed.
                    engine.score = 0;
                    engine.loadMode = 4;
                    engine.stepCounter = 0;
                    engine.changeStage = 1;
                    engine.enteringScore = false;
                    engine.gameOver = false;
                    engine.gameActive = false;
                    engine.runStatus = 0;
                    display.setCurrent(engine);
                }
            }
        }
    }
}
