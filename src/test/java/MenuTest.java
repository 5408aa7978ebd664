/*
 * Drives the running MIDlet through start-up, the main menu and the screens it opens, then ends
 * it. The tests share one canvas and run in name order, each starting where the previous one left
 * the screen: h expects the play that g started, and z must come last because it stops the loop.
 * Phone supplies the waits, so each assertion reads state after a whole frame has run.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start-up and every screen around play, with the loop running as on the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameCanvas c;

	@BeforeClass
	public static void open() {
		c = Phone.start();
	}

	@Test
	public void a_startUpShowsThePackedLogosAsksForMusicThenSplashAndMenu() {
		Vector seen = new Vector();
		boolean logoLoaded = false;
		// Busy-polls the live loop until status 0, keeping each distinct status in the order first
		// seen; the logo must be caught while status -3 is showing.
		while (c.runStatus != 0) {
			Integer status = new Integer(c.runStatus);
			if (!seen.contains(status))
				seen.addElement(status);
			logoLoaded |= c.runStatus == -3 && c.introImage0 != null && c.introImage0.getWidth() == 176;
			Thread.yield();
		}
		assertEquals("[-3, -2, -1]", seen.toString());
		assertTrue("logo from the packed file", logoLoaded);
		assertEquals(0, c.loadMode);
		Phone.at(0);
		// Right soft answers the prompt with music off; a left soft press afterwards still turns
		// it on.
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(c.soundChosen);
		assertFalse(c.gameThread.musicEnabled);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(c.gameThread.musicEnabled);
		Phone.at(2);
		assertNotNull(c.splashImage);
		// 35 is the MIDP Canvas.KEY_POUND code; leaving the splash must swap the splash and
		// start-up images for the menu logo.
		Phone.press(Canvas_POUND);
		Phone.at(3);
		assertNull(c.splashImage);
		assertNotNull(c.logoImage);
		assertNull("start-up images released", c.introImage0);
	}

	static final int Canvas_POUND = 35;

	@Test
	public void b_menuWrapsOverAllEntriesButTheLast() {
		Phone.toMenu();
		assertEquals(0, c.menuIndex);
		Phone.press(Phone.UP);
		// Up from entry 0 wraps to length - 2, not to the last entry.
		assertEquals(c.menuItems.length - 2, c.menuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, c.menuIndex);
	}

	@Test
	public void c_textScreensWrapScrollAndGoBack() {
		// Pairs of menu entry and the text screen status it opens; each text must need scrolling,
		// fit 136 px a line, stop at the top and step one line per down.
		int[][] entries = { { 3, 8 }, { 4, 9 }, { 1, 50 } };
		for (int i = 0; i < entries.length; i++) {
			Phone.toMenu();
			Phone.choose(entries[i][0]);
			Phone.at(entries[i][1]);
			assertTrue(c.textLines.size() > c.visibleLines());
			for (int l = 0; l < c.textLines.size(); l++)
				assertTrue(c.font.stringWidth((String) c.textLines.elementAt(l)) <= 136);
			Phone.press(Phone.UP);
			assertEquals(0, c.textTop);
			Phone.press(Phone.DOWN);
			assertEquals(1, c.textTop);
			Phone.press(Phone.LEFT_SOFT);
			Phone.at(3);
		}
	}

	@Test
	public void d_musicSettingAppliesOnlyWhenConfirmed() {
		Phone.toMenu();
		Phone.choose(2);
		Phone.at(10);
		assertEquals(0, c.option);
		Phone.press(Phone.RIGHT);
		assertEquals(1, c.option);
		// Leaving with left soft drops the changed option, so music stays on; only fire applies
		// it.
		Phone.press(Phone.LEFT_SOFT);
		Phone.at(3);
		assertTrue(c.gameThread.musicEnabled);
		Phone.choose(2);
		Phone.at(10);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.at(3);
		assertFalse(c.gameThread.musicEnabled);
		c.gameThread.musicEnabled = true;
	}

	@Test
	public void e_rankingShowsTheTableAndGoesBack() {
		Phone.toMenu();
		Phone.choose(5);
		Phone.at(11);
		Phone.press(Phone.LEFT_SOFT);
		Phone.at(3);
		assertEquals("the menu opens on its first entry", 0, c.menuIndex);
	}

	@Test
	public void f_platformPauseStopsTheMenuUntilResumed() throws Exception {
		Phone.toMenu();
		int entry = c.menuIndex;
		// A platform pause freezes the menu through keys and frames, and startApp resumes it with
		// no key needed, unlike play.
		Phone.game.pauseApp();
		assertTrue(c.paused);
		Phone.press(Phone.DOWN);
		Phone.frames(2);
		assertEquals(entry, c.menuIndex);
		Phone.game.startApp();
		assertFalse(c.paused);
		Phone.press(Phone.DOWN);
		assertEquals(entry + 1, c.menuIndex);
	}

	@Test
	public void g_levelSelectPicksAStageAndStartsPlay() {
		Phone.toMenu();
		Phone.choose(0);
		Phone.at(7);
		assertEquals(1, c.option);
		// A key counts only once selectDelay reaches 42, so a second right sent straight after the
		// first is dropped.
		Phone.waitFor("select delay", () -> c.selectDelay >= 42);
		Phone.press(Phone.RIGHT);
		assertEquals(2, c.option);
		Phone.press(Phone.RIGHT);
		assertEquals("a key before the slide ends is not taken", 2, c.option);
		Phone.waitFor("select delay", () -> c.selectDelay >= 42);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("select delay", () -> c.selectDelay >= 42);
		Phone.press(Phone.FIRE);
		assertEquals(3, c.levelOrder[0]);
		assertEquals(2, c.levelOrder[1]);
		assertEquals(1, c.levelOrder[2]);
		Phone.at(1);
		assertTrue(c.gameActive);
		assertNotNull("stage 3 art loaded", c.backImages[2]);
	}

	@Test
	public void h_leftSoftInPlayGoesToTheMenuAndBack() {
		Phone.at(1);
		// A marked score shows the game survives going to the menu and back with left soft.
		c.score = 1234;
		Phone.press(Phone.LEFT_SOFT);
		Phone.at(3);
		assertTrue(c.gameActive);
		assertNull("level art released for the menu", c.backImages[2]);
		Phone.press(Phone.LEFT_SOFT);
		Phone.at(1);
		assertEquals(1234, c.score);
		assertNotNull(c.backImages[2]);
	}

	@Test
	public void z_exitEndsTheMidlet() {
		Phone.at(1);
		Phone.press(Phone.LEFT_SOFT);
		Phone.at(3);
		while (c.menuIndex != 6)
			Phone.press(Phone.UP);
		// Raw key calls, not Phone.press: once the loop ends no frame comes to take the key, so
		// press would time out.
		c.keyPressed(Phone.FIRE);
		c.keyReleased(Phone.FIRE);
		Phone.waitFor("the loop to end", () -> !c.gameThread.isAlive());
		assertFalse(c.running);
		assertNull(Phone.game.engine);
	}
}
