/*
 * Starts the MIDlet once per JVM and lets tests act as a user while its loop runs on its own
 * thread. Every helper polls state the canvas exposes (runStatus, changeStage, framesDone,
 * pressedKeys) through waitFor, so a test reads the screen only after the frame that acted on its
 * input.
 */
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet from the JAD once in this JVM, headless, and drives it as a user would. */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static Game game;
	static GameCanvas canvas;

	/**
	 * Synchronized with the null check, so every test class shares one MIDlet and canvas,
	 * whichever starts first.
	 */
	static synchronized GameCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "src/main/jad/Game.jad", "Game" });
			game = (Game) MIDletBridge.getCurrentMIDlet();
			canvas = game.engine;
		}
		return canvas;
	}

	static void waitFor(String what, BooleanSupplier done) {
		// Polls every 2 ms for up to 40 seconds; a timeout or interrupt fails the test, naming the
		// wait and the status shown.
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + ", runStatus " + canvas.runStatus);
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a status is shown with no transition running. */
	static void at(int status) {
		waitFor("status " + status, () -> canvas.runStatus == status && canvas.changeStage == 0);
	}

	/** Waits until the loop has run whole frames. */
	static void frames(int n) {
		int done = canvas.framesDone;
		for (int i = 0; i < n; i++) {
			// A fresh copy each pass, because the lambda needs a value that doesn't change.
			int last = done;
			waitFor("a frame", () -> canvas.framesDone != last);
			done = canvas.framesDone;
		}
	}

	/** A short tap, then waits until a frame has read it. */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		// pressedKeys returns to 0 once a frame has taken the tap; one more frame lets its effects
		// show.
		waitFor("the key to be taken", () -> canvas.pressedKeys == 0);
		frames(1);
	}

	/** From the splash or a screen that goes back with left soft, to the main menu. */
	static void toMenu() {
		start();
		waitFor("splash or menu", () -> (canvas.runStatus == 2 || canvas.runStatus == 3) && canvas.changeStage == 0);
		if (canvas.runStatus == 2)
			press(FIRE);
		at(3);
	}

	/** Moves the menu to an entry and confirms it. */
	static void choose(int entry) {
		for (int i = 0; canvas.menuIndex != entry; i++) {
			// More downs than entries means the menu isn't moving, for instance while paused.
			if (i > canvas.menuItems.length)
				throw new AssertionError("menu stands at " + canvas.menuIndex + ", paused " + canvas.paused);
			press(DOWN);
		}
		press(FIRE);
	}

	/** A new game from the menu through level select, into play with the plane in place. */
	static void play() {
		toMenu();
		choose(0);
		at(7);
		waitFor("level select to settle", () -> canvas.selectDelay >= 42);
		press(FIRE);
		at(1);
		waitFor("the plane to climb in", () -> canvas.plane.entryFrames > 5);
	}

	/** An enemy bullet standing on a craft. */
	static Sprite bulletOn(Sprite s) {
		Sprite b = new Sprite((s.x + 2) * 100, (s.y + 2) * 100, 1, 6, 6, 0, 0, 0, 0, 0);
		canvas.enemyShots.addElement(b);
		return b;
	}

	/** Takes the plane down on its last life and declines the revive the shop offers. */
	static void loseLastLife() {
		canvas.plane.lives = 1;
		canvas.plane.hp = 1;
		// Cleared so neither blinking nor a shield absorbs the bullet.
		canvas.plane.flashTimer = 0;
		canvas.shieldTimer = 0;
		bulletOn(canvas.plane);
		waitFor("the revive offer", () -> canvas.gameThread.reviveOption);
		org.junit.Assert.assertEquals(0, canvas.gameThread.buyState);
		press(RIGHT_SOFT);
		waitFor("game over", () -> canvas.gameOver);
	}
}
