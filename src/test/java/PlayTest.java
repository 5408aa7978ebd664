/*
 * Plays a real game on the running loop: moving, firing and pausing, bombs and the skill, the
 * shop, losing the last life, clearing level 1 and the final game over. Tests run in name order on
 * one game, so d and f each lose a life after the plane has climbed back in, and f ends the game
 * for good.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Normal play, the continue screen and the shop, with the loop running as on the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static GameCanvas c;

	@BeforeClass
	public static void open() {
		c = Phone.start();
		Phone.play();
	}

	@Test
	public void a_planeMovesWhileAKeyIsHeldShootsAndPauses() throws Exception {
		int x = c.plane.x;
		// Held, not tapped: the plane moves at least moveSpeed every frame until the edge stops it
		// and speedX drops to 0.
		c.keyPressed('4');
		Phone.frames(3);
		assertTrue(c.plane.x <= x - 2 * c.moveSpeed);
		Phone.waitFor("the left edge", () -> c.plane.x == 0);
		Phone.frames(2);
		assertEquals(0, c.plane.speedX);
		c.keyReleased('4');
		Phone.press(Phone.RIGHT);
		// From x 0 one tap moves exactly moveSpeed.
		assertEquals(c.moveSpeed, c.plane.x);
		Phone.waitFor("shots", () -> c.shots.size() > 0);
		assertEquals("the music plays", Player.STARTED, c.gameThread.player.getState());

		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(c.paused);
		int distance = c.distanceLeft;
		Phone.frames(3);
		assertEquals(distance, c.distanceLeft);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(c.paused);
		// After a platform pause play stays paused until right soft, where the menu resumes by
		// itself.
		Phone.game.pauseApp();
		Phone.game.startApp();
		assertTrue("play waits for the player after a platform pause", c.paused);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(c.paused);
		Phone.waitFor("play to go on", () -> c.distanceLeft < distance);
		c.gameThread.musicControl(3);
		Phone.frames(3);
		assertTrue("play goes on with no music player", c.gameThread.isAlive());
	}

	@Test
	public void b_fiveDropsABombAndZeroUsesTheSkill() {
		int bombs = c.plane.bombs;
		Phone.press('5');
		assertEquals(bombs - 1, c.plane.bombs);
		assertTrue(c.bombActive || c.bomb2Active);
		Phone.waitFor("the bomb to end", () -> !c.bombActive && !c.bomb2Active);
		// Set by hand so the skill can fire; using it spends most of the energy.
		c.skillEnergy = 300;
		Phone.press('0');
		assertTrue(c.skillActive);
		assertTrue(c.skillEnergy < 60);
		Phone.waitFor("the skill to end", () -> !c.skillActive);
	}

	@Test
	public void c_theShopShowsTwoItemsAndThePurchaseFails() {
		GameThread t = c.gameThread;
		int lives = c.plane.lives;
		int bombs = c.plane.bombs;
		Phone.press('*');
		assertTrue(t.buyMenuOpen);
		Phone.press(Phone.DOWN);
		assertEquals("炸弹+15", t.itemNames[t.selectedIndex + t.scrollOffset]);
		Phone.press(Phone.FIRE);
		assertEquals(1, t.buyState);
		assertEquals("2", t.smsPrice);
		// On the emulator the message can't go out, so buyState ends at 3 and nothing is granted;
		// left soft returns to the list, right soft closes it.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the answer", () -> t.buyState == 3);
		assertEquals(bombs, c.plane.bombs);
		assertEquals(lives, c.plane.lives);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(0, t.buyState);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(t.buyMenuOpen);
	}

	@Test
	public void d_lastLifeOffersReviveThenTheContinueScreen() {
		Phone.loseLastLife();
		Phone.at(20);
		// Three continues and a count from 10; taking one leaves 2 and restores hp and lives to 3.
		assertEquals(3, c.continues);
		assertEquals(10, c.continueCountdown);
		Phone.press(Phone.LEFT_SOFT);
		Phone.at(1);
		assertEquals(2, c.continues);
		assertFalse(c.gameOver);
		assertEquals(3, c.plane.hp);
		assertEquals(3, c.plane.lives);
	}

	@Test
	public void e_aBossFallingClearsTheLevelAndProgressIsSaved() {
		Phone.waitFor("the plane to climb in", () -> c.plane.entryFrames > 5);
		c.distanceLeft = 0;
		Phone.waitFor("the boss", () -> c.boss != null);
		c.boss.hp = 1;
		// Near mid-screen with a long shield, so the plane's shots finish the boss and nothing
		// ends the run first.
		c.plane.x = c.screenWidth / 2 - 10;
		c.shieldTimer = 10000;
		Phone.waitFor("the level to end", () -> c.levelEnding || c.levelCleared);
		Phone.waitFor("the clear", () -> c.levelCleared);
		Phone.waitFor("the next level", () -> c.level == 2);
		assertEquals(1, c.maxLevel);
		// Zeroing and reloading shows level 1 was written to storage.
		c.maxLevel = 0;
		c.loadProgress();
		assertEquals(1, c.maxLevel);
		Phone.at(1);
		assertFalse(c.levelCleared);
		assertNotNull("stage 2 art", c.backImages[1]);
	}

	@Test
	public void f_gameOverWithNoContinueAndNoHighScoreGoesToTheMenu() {
		Phone.waitFor("the plane to climb in", () -> c.plane.entryFrames > 5);
		Phone.loseLastLife();
		Phone.at(20);
		// With no score right soft on the continue screen goes straight to the menu and drops the
		// plane.
		c.score = 0;
		Phone.press(Phone.RIGHT_SOFT);
		Phone.at(3);
		assertFalse(c.gameActive);
		assertNull(c.plane);
	}
}
