/*
 * These tests drive the game through the Phone helper into the score entry form after a game ends,
 * then check the saved ranking. One canvas and form are started once and shared, and the tests run
 * in name order. Each test builds on the table the one before it left: a fills rank 0, b fills
 * rank 1, and c checks that rank 2 stays empty.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The score entry after a game and the saved ranking, with the loop running as on the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {
	static GameCanvas c;
	static ScoreEntryForm form;

	@BeforeClass
	public static void open() {
		c = Phone.start();
		form = Phone.game.highScoreForm;
		// The loop reads the form through the game thread, so calls made on form here reach the
		// same object.
		assertSame(form, c.gameThread.scoreBoard);
	}

	/** Ends a game after its last life and no continue, with a given score. */
	static void gameOverWith(int score) {
		Phone.play();
		// No continues are left, so losing the last life leads straight to game over.
		c.continues = 0;
		Phone.loseLastLife();
		c.score = score;
		Phone.press(Phone.FIRE);
	}

	@Test
	public void a_finalClearWithAHighScoreTakesTheNameAndSavesIt() throws Exception {
		Phone.play();
		c.level = 7;
		// A long shield keeps the plane from being hit while the test waits for the final clear.
		c.shieldTimer = 100000;
		c.levelEnding = true;
		Phone.waitFor("the final clear", () -> c.finalCleared);
		c.score = 12345;
		// FIRE is pressed only once the plane is fully above the top edge.
		Phone.waitFor("the plane to leave", () -> c.plane.y <= -c.plane.height);
		Phone.press(Phone.FIRE);
		assertTrue(c.enteringScore);
		Phone.waitFor("the form", () -> c.display.getCurrent() == form);
		form.nameField.setString("ACE");
		// If the loop showed the form again during these frames, the typed name would be lost, and
		// this check would fail.
		Phone.frames(3);
		assertEquals("the form is not shown anew", "ACE", form.nameField.getString());

		// A pause and resume with the canvas made current must bring the form back.
		Phone.game.pauseApp();
		c.display.setCurrent(c);
		Phone.game.startApp();
		Phone.waitFor("the form again", () -> c.display.getCurrent() == form);

		form.commandAction(form.okCommand, form);
		Phone.at(11);
		assertFalse(c.enteringScore);
		assertEquals("ACE", c.highNames[0]);
		assertEquals(12345, c.highScores[0]);
		// Clearing rank 0 in memory and then reloading proves the entry was stored, not just kept
		// in the arrays.
		c.highNames[0] = "";
		c.highScores[0] = 0;
		c.loadScores();
		assertEquals("ACE", c.highNames[0]);
		assertEquals(12345, c.highScores[0]);
		Phone.press(Phone.LEFT_SOFT);
		Phone.at(3);
	}

	@Test
	public void b_aBlankNameIsSavedAsPlayerInItsRank() {
		gameOverWith(500);
		assertTrue(c.enteringScore);
		form.nameField.setString("  ");
		form.commandAction(form.okCommand, form);
		Phone.at(11);
		// A name of only spaces is saved under this default, and 500 ranks below 12345, so it
		// takes index 1.
		assertEquals("玩家", c.highNames[1]);
		assertEquals(500, c.highScores[1]);
		Phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void c_cancelLeavesTheTableAsItWas() {
		gameOverWith(300);
		assertTrue(c.enteringScore);
		form.commandAction(form.cancelCommand, form);
		Phone.at(11);
		// The score of 300 would have taken rank 2, but cancel leaves it at zero.
		assertEquals(0, c.highScores[2]);
		assertFalse(c.gameOver);
		Phone.press(Phone.LEFT_SOFT);
		Phone.at(3);
	}
}
