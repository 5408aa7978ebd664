/*
 * These tests check the level 8 escort mission on one shared canvas, in name order. Setting
 * maxLevel to 7 lets menu choice 1 start level 8.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The escort mission of level 8, with the loop running as on the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpecialTest {
	static GameCanvas c;

	@BeforeClass
	public static void open() {
		c = Phone.start();
		Phone.toMenu();
		c.maxLevel = 7;
	}

	static void startMission() {
		Phone.toMenu();
		Phone.choose(1);
		Phone.at(1);
		assertEquals(8, c.level);
		// The checks wait until more than five entry frames have passed.
		Phone.waitFor("the climb in", () -> c.plane.entryFrames > 5);
	}

	@Test
	public void a_theMissionFliesUnarmedToItsEnd() {
		startMission();
		// Long flash timers stop hits from ending the run. Test b sets the wingman's timer to zero
		// so that it can be hit.
		c.plane.flashTimer = c.wingman.flashTimer = 100000;
		assertNotNull(c.wingman);
		assertNotNull(c.escort);
		assertNotNull(c.people2Image);
		Phone.frames(10);
		assertEquals(0, c.shots.size());
		Phone.press('*');
		// The '*' key does not open the buy menu during the mission.
		assertFalse(c.gameThread.buyMenuOpen);
		int x = c.plane.x;
		int wingmanX = c.wingman.x;
		c.keyPressed('6');
		Phone.waitFor("the wingman to follow", () -> c.wingman.x != wingmanX);
		c.keyReleased('6');
		assertTrue(c.plane.x > x);
		Phone.frames(2);
		// After two frames, the escort trails the plane by exactly 8.
		assertEquals(c.plane.x - 8, c.escort.x);
		// A distance of 3 brings the mission end within a few frames.
		c.distanceLeft = 3;
		Phone.waitFor("the mission's end", () -> c.specialCleared);
		Phone.at(3);
		assertFalse(c.gameActive);
	}

	@Test
	public void b_losingTheWingmanEndsTheMissionWithoutContinue() {
		startMission();
		c.wingman.flashTimer = 0;
		Phone.bulletOn(c.wingman);
		Phone.waitFor("the revive offer", () -> c.gameThread.reviveOption);
		// The right soft key turns down the revive. After that, FIRE at game over must not open
		// score entry.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("game over", () -> c.gameOver);
		Phone.press(Phone.FIRE);
		Phone.at(3);
		assertFalse(c.enteringScore);
		assertFalse(c.gameActive);
	}
}
