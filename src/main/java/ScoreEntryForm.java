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

    public ScoreEntryForm(Display disp, GameCanvas game) {
        super("排行榜");
        display = disp;
        gameScreen = game;

        cancelCommand = new Command("取消", Command.BACK, 1);
        okCommand = new Command("确定", Command.OK, 1);
        // The name can be at most 4 characters long.
        nameField = new TextField("高手，请留下大名！", "", 4, TextField.ANY);
        addCommand(cancelCommand);
        addCommand(okCommand);
        setCommandListener(this);
        append(nameField);
    }

    public void show() {
        // The form only ever holds nameField, so index 0 always exists here.
        delete(0);
        append(nameField);
        display.setCurrent(this);
    }

    public void setScore(int s) {
        // Clears the last name so each new score starts with an empty field.
        nameField.setString("");
        score = s;
    }

    public void commandAction(Command cmd, Displayable screen) {
        // Runs for any command, even when the game is not over.
        gameScreen.showingMenu = false;
        gameScreen.active = true;

        if (gameScreen.gameOver) {
            if (cmd == cancelCommand) {
                // Cancel skips the score table. Both branches reset to the same state, so keep the
                // two lists matching.
                gameScreen.mode = 0;
                gameScreen.lives = 4;
                gameScreen.selection = 0;
                gameScreen.level = 1;
                gameScreen.gameOver = false;
                gameScreen.soundOn = false;
                gameScreen.bonusActive = false;
                gameScreen.stage = 1;
                gameScreen.coins = 0;
                gameScreen.bgImage = null;
                gameScreen.playerSprite = null;
                gameScreen.gameImage = null;
                display.setCurrent(gameScreen);
            }
            if (cmd == okCommand && gameScreen.gameOver) {
                String name = nameField.getString();
                // An empty or blank name becomes "玩家".
                if (name.trim().length() == 0) {
                    name = "玩家";
                }
                // The new entry always replaces the last slot, so highNames must be at least as
                // long as highScores.
                gameScreen.highScores[gameScreen.highScores.length - 1] = score;
                gameScreen.highNames[gameScreen.highScores.length - 1] = name;
                gameScreen.saveScores();
                gameScreen.refreshRanks();
                gameScreen.mode = 0;
                gameScreen.lives = 4;
                gameScreen.selection = 0;
                gameScreen.level = 1;
                gameScreen.gameOver = false;
                gameScreen.soundOn = false;
                gameScreen.bonusActive = false;
                gameScreen.stage = 1;
                gameScreen.coins = 0;
                gameScreen.bgImage = null;
                gameScreen.playerSprite = null;
                gameScreen.gameImage = null;
                display.setCurrent(gameScreen);
            }
        }
    }
}
