/*
 * Collects a player's name for the high-score table on a form, then returns control to the game
 * canvas. The caller sets the score with setScore and then calls show. commandAction acts only
 * while the canvas's enteringScore flag is set. OK writes the score and name into the canvas's
 * tables and saves them, and both OK and Cancel reset the game state and switch back to the
 * canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 排行榜
 */
public class ScoreEntryForm extends Form implements CommandListener {

    Display display = null;
    GameCanvas gameScreen = null;
    Command cancelCommand = null;
    Command okCommand = null;
    TextField nameField = null;
    int score = 0;

    public ScoreEntryForm(Display disp, GameCanvas canvas) {
        super("排行榜");
        display = disp;
        gameScreen = canvas;

        cancelCommand = new Command("取消", Command.BACK, 1);
        okCommand = new Command("确定", Command.OK, 1);
        // The field holds at most four characters, so stored names never exceed four.
        nameField = new TextField("高手，请留下大名！", "", 4, TextField.ANY);
        addCommand(cancelCommand);
        addCommand(okCommand);
        setCommandListener(this);
        append(nameField);
    }

    public void show() {
        // The constructor appended the field as the only item, so index 0 exists here. Removing it
        // and appending it again keeps exactly one copy on the form.
        delete(0);
        append(nameField);
        // The game loop stands still while the form is up; either command lets it go on.
        gameScreen.paused = true;
        display.setCurrent(this);
    }

    public void setScore(int s) {
        // Clears the previous player's name, so call this before show for each new entry.
        nameField.setString("");
        score = s;
    }

    public void commandAction(Command cmd, Displayable screen) {
        if (gameScreen.enteringScore) {
            if (cmd == cancelCommand) {
                // Cancel skips the score table. Both branches leave play for the ranking (loadMode
                // 4) the same way, so keep the two lists matching.
                gameScreen.runStatus = 0;
                gameScreen.loadMode = 4;
                gameScreen.stepCounter = 0;
                gameScreen.changeStage = 1;
                gameScreen.gameOver = false;
                gameScreen.enteringScore = false;
                gameScreen.finalCleared = false;
                gameScreen.level = 1;
                gameScreen.score = 0;
                gameScreen.plane = null;
                gameScreen.wingman = null;
                gameScreen.escort = null;
                display.setCurrent(gameScreen);
            }
            // Cancel has already cleared enteringScore, and the check repeats it here.
            if (cmd == okCommand && gameScreen.enteringScore) {
                String name = nameField.getString();
                // A blank or whitespace-only name falls back to the default.
                if (name.trim().length() == 0) {
                    name = "玩家";
                }
                // The new entry overwrites the last slot before refreshRanks runs. Both arrays are
                // indexed by highScores' length, so they must match in size.
                gameScreen.highScores[gameScreen.highScores.length - 1] = score;
                gameScreen.highNames[gameScreen.highScores.length - 1] = name;
                gameScreen.refreshRanks();
                gameScreen.saveScores();
                gameScreen.runStatus = 0;
                gameScreen.loadMode = 4;
                gameScreen.stepCounter = 0;
                gameScreen.changeStage = 1;
                gameScreen.gameOver = false;
                gameScreen.enteringScore = false;
                gameScreen.finalCleared = false;
                gameScreen.level = 1;
                gameScreen.score = 0;
                gameScreen.plane = null;
                gameScreen.wingman = null;
                gameScreen.escort = null;
                display.setCurrent(gameScreen);
            }
        }
        // Runs for any command, even when no score is being entered. The loop goes on only once
        // the fields above are set.
        gameScreen.paused = false;
        gameScreen.initialized = true;
    }
}
