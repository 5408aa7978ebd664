/*
 * Checks the game's rules one step at a time on the canvas the running MIDlet built. The loop is
 * stopped once play has begun, so each test calls updateFrame, checkCollisions, updateEnemies and
 * the like on the test thread and reads the result at once; fresh restores level 1 and a standard
 * plane before each test, so no test order is needed.
 */
import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * The rules that play rests on, called one frame at a time: the MIDlet is started and a level
 * loaded, then the loop is stopped so that each case runs alone.
 */
public class RulesTest {
	static GameCanvas c;

	@BeforeClass
	public static void open() {
		c = Phone.start();
		Phone.play();
		// No frame of the loop can run alongside the hand-made ones once its thread is dead.
		c.running = false;
		Phone.waitFor("the loop to stop", () -> !c.gameThread.isAlive());
	}

	@Before
	public void fresh() {
		c.clearObjects();
		c.level = 1;
		// The stage loaded is levelOrder[level - 1], which the stage 6 case below also relies on.
		c.levelOrder[0] = 1;
		c.initLevel();
		c.resetGame();
		c.runStatus = 1;
		c.paused = false;
		// entryFrames 6 means already past the climb-in; 3 hp, 3 lives, 3 bombs.
		c.plane = new Sprite(c.screenWidth / 2 - 16, 150, 3, 20, 21, 1, 0, 6, 3, 3);
		c.wingman = null;
		c.escort = null;
		c.gameThread.reviveOption = false;
	}

	static Sprite enemy(int kind, int hp, int x, int y) {
		// The kind goes into weapon, which for enemies sets how they move and fire.
		Sprite e = new Sprite(x, y, hp, 20, 20, 0, kind, 0, 0, 0);
		c.enemies.addElement(e);
		return e;
	}

	static void shotOn(Sprite e, int damage) {
		c.shots.addElement(new Sprite((e.x + 5) * 100, (e.y + 5) * 100, damage, 6, 12, 0, 0, 0, 0, 0));
	}

	static void tap(int keyCode) {
		c.keyPressed(keyCode);
		c.keyReleased(keyCode);
		frame();
	}

	static void frame() {
		// Advances frameCount as the stopped loop would.
		c.frameCount++;
		c.updateFrame();
	}

	@Test
	public void movePlaneStopsAtTheEdgesAndKeepsWhatItMoved() {
		c.plane.x = 2;
		// From x 2 a move of -6 stops at 0 and records -2, what really moved; the next move
		// records 0.
		c.movePlane(-6, 0);
		assertEquals(0, c.plane.x);
		assertEquals(-2, c.plane.speedX);
		c.movePlane(-6, 0);
		assertEquals(0, c.plane.speedX);
		c.plane.y = c.screenHeight - c.plane.height;
		c.movePlane(3, 3);
		assertEquals(3, c.plane.speedX);
		assertEquals(0, c.plane.speedY);
		c.plane.entryFrames = 3;
		c.movePlane(6, 0);
		assertEquals("no move while climbing in", 0, c.plane.speedX);
	}

	@Test
	public void eachWeaponLineFiresItsPatternEveryFourthFrame() {
		int[][] weaponShotsDamage = { { 0, 1, 1 }, { 2, 3, 1 }, { 3, 3, 1 }, { 5, 7, 1 }, { 6, 1, 2 }, { 8, 1, 4 }, { 9, 1, 1 }, { 11, 3, 1 } };
		for (int i = 0; i < weaponShotsDamage.length; i++) {
			c.shots.removeAllElements();
			c.frameCount = 8;
			c.fireShots(weaponShotsDamage[i][0]);
			assertEquals("weapon " + weaponShotsDamage[i][0], weaponShotsDamage[i][1], c.shots.size());
			assertEquals(weaponShotsDamage[i][2], ((Sprite) c.shots.elementAt(0)).hp);
		}
		c.shots.removeAllElements();
		// Frames 8 and 12 fire, 9 does not: shots go out on multiples of four.
		c.frameCount = 9;
		c.fireShots(0);
		assertEquals(0, c.shots.size());
		c.frameCount = 12;
		c.specialMark = true;
		c.fireShots(0);
		assertEquals("the special mark doubles", 2, ((Sprite) c.shots.elementAt(0)).hp);
		c.shots.removeAllElements();
		c.level = 8;
		c.fireShots(0);
		assertEquals("no weapon on level 8", 0, c.shots.size());
	}

	@Test
	public void enemiesAimAtThePlaneOrFanTheirFireDownwards() {
		int[][] planeAt = { { 20, 150 }, { 150, 150 }, { 84, 150 }, { 20, 0 } };
		for (int i = 0; i < planeAt.length; i++) {
			c.enemies.removeAllElements();
			c.enemyShots.removeAllElements();
			c.plane.x = planeAt[i][0];
			c.plane.y = planeAt[i][1];
			enemy(0, 1, 80, 40).entryFrames = 39;
			c.updateEnemies();
			Sprite b = (Sprite) c.enemyShots.elementAt(0);
			// The bullet must run along the line from (90, 60) to the plane's centre: dx * speedY
			// and dy * speedX agree within a tenth plus 200. With the plane at (20, 150) the
			// centre is (30, 160), so dx is -60, dy 100, and the bullet goes left and down.
			int dx = c.plane.x + c.plane.width / 2 - 90;
			int dy = c.plane.y + c.plane.height / 2 - 60;
			assertEquals("sideways toward the plane at " + i, Integer.signum(dx), Integer.signum(b.speedX));
			assertEquals("down or up toward the plane at " + i, Integer.signum(dy), Integer.signum(b.speedY));
			assertEquals("along the line to the plane at " + i, dx * b.speedY, dy * b.speedX, Math.abs(dx * b.speedY) / 10 + 200);
		}
		c.enemies.removeAllElements();
		c.enemyShots.removeAllElements();
		enemy(2, 1, 80, 40).entryFrames = 39;
		c.updateEnemies();
		// Kind 2 fans three shots: the middle straight down, the outer two mirrored.
		assertEquals(3, c.enemyShots.size());
		Sprite first = (Sprite) c.enemyShots.elementAt(0);
		Sprite middle = (Sprite) c.enemyShots.elementAt(1);
		Sprite last = (Sprite) c.enemyShots.elementAt(2);
		assertEquals(0, middle.speedX);
		assertTrue(middle.speedY > 0);
		assertEquals(-first.speedX, last.speedX);
		assertEquals(first.speedY, last.speedY);
	}

	@Test
	public void shotsKillEnemiesForScoreAndTheHeavyKindDropsAnItem() {
		Sprite small = enemy(0, 2, 40, 40);
		shotOn(small, 1);
		c.checkCollisions();
		assertEquals(1, small.hp);
		assertEquals(0, c.score);
		shotOn(small, 1);
		Sprite heavy = enemy(3, 1, 100, 40);
		shotOn(heavy, 1);
		c.checkCollisions();
		assertEquals(0, c.enemies.size());
		assertEquals(0, c.shots.size());
		// Both kills give 600 together and one explosion each; the heavy kind 3 leaves at least
		// one item.
		assertEquals(600, c.score);
		assertEquals(2, c.explosions.size());
		assertTrue(c.items.size() >= 1);
	}

	/** An item of a type, caught by the plane. */
	static void take(int type, int line) {
		// Type rides in frame and the weapon line in weapon, placed on the plane so one check
		// picks it up.
		c.items.addElement(new Sprite(c.plane.x, c.plane.y, 1, 14, 14, type, line, 0, 0, 0));
		c.checkCollisions();
		assertEquals(0, c.items.size());
	}

	@Test
	public void itemsDoWhatTheHelpTextSays() {
		take(0, 0);
		assertEquals(1, c.plane.weapon);
		assertEquals(2, c.weaponPower1);
		take(0, 2);
		assertEquals("another line keeps the power", 7, c.plane.weapon);
		assertEquals(2, c.weaponPower3);
		assertEquals(0, c.weaponPower1);
		take(1, 0);
		assertEquals(500, c.score);
		take(2, 0);
		assertEquals(4, c.plane.bombs);
		take(3, 0);
		assertEquals(4, c.plane.lives);
		take(4, 0);
		assertTrue(c.specialMark);
		c.plane.hp = 1;
		take(5, 0);
		assertEquals(3, c.plane.hp);
		take(6, 0);
		Phone.bulletOn(c.plane);
		c.checkCollisions();
		assertEquals("the shield takes the hit", 3, c.plane.hp);
	}

	@Test
	public void aHitMakesThePlaneBlinkAndNoSecondHitCountsMeanwhile() {
		Phone.bulletOn(c.plane);
		c.checkCollisions();
		assertEquals(2, c.plane.hp);
		assertTrue(c.plane.flashTimer > 0);
		// While the plane blinks, or while a bomb is active, a bullet costs nothing.
		Phone.bulletOn(c.plane);
		c.checkCollisions();
		assertEquals(2, c.plane.hp);
		c.plane.flashTimer = 0;
		c.bombActive = true;
		Phone.bulletOn(c.plane);
		c.checkCollisions();
		assertEquals("a bomb guards the plane", 2, c.plane.hp);
	}

	static void downFor(int frames) {
		for (int i = 0; i < frames; i++)
			c.checkCollisions();
	}

	@Test
	public void aDownPlaneComesBackWhileLivesRemainThenTheReviveIsOfferedOnce() {
		c.plane.lives = 2;
		c.plane.hp = 1;
		Phone.bulletOn(c.plane);
		downFor(1);
		assertEquals(0, c.plane.hp);
		// The plane stays at 0 hp for 40 checks; on the 41st a life is spent and it returns with 3
		// hp from the bottom edge, entryFrames 0.
		downFor(39);
		assertEquals("40 frames of explosion", 0, c.plane.hp);
		downFor(1);
		assertEquals(1, c.plane.lives);
		assertEquals(3, c.plane.hp);
		assertEquals(0, c.plane.entryFrames);
		assertEquals(c.screenHeight, c.plane.y);

		c.plane.entryFrames = 6;
		c.plane.flashTimer = 0;
		c.plane.hp = 1;
		Phone.bulletOn(c.plane);
		downFor(41);
		assertTrue(c.gameThread.reviveOption);
		assertFalse(c.gameOver);
		// Only once the revive offer is withdrawn does the next check end the game.
		c.gameThread.clearReviveOption();
		downFor(1);
		assertTrue(c.gameOver);
		assertEquals(0, c.plane.lives);
		assertEquals(60, c.stepCounter);
	}

	@Test
	public void onLevelEightTheWingmanDownEndsTheMission() {
		c.level = 8;
		c.plane.lives = 1;
		// The plane is never hit: on level 8 the wingman's loss alone brings the revive offer.
		c.wingman = new Sprite(50, 150, 1, 16, 20, 1, 0, 0, 1, 0);
		Phone.bulletOn(c.wingman);
		downFor(41);
		assertTrue(c.gameThread.reviveOption);
	}

	@Test
	public void bombsClearTheFireAndHitTheEnemies() {
		Sprite a = enemy(0, 2, 10, 20);
		Sprite b = enemy(0, 2, 120, 60);
		Phone.bulletOn(c.plane);
		c.bombActive = true;
		// Five steps clear every enemy bullet and down 2 hp enemies on both sides; the bomb ends
		// after 40 steps.
		for (int i = 0; i < 5; i++)
			c.updateBombs();
		assertEquals(0, c.enemyShots.size());
		assertEquals(0, a.hp);
		assertEquals(0, b.hp);
		for (int i = 0; i < 35; i++)
			c.updateBombs();
		assertFalse(c.bombActive);

		Sprite low = enemy(0, 1, 60, c.screenHeight - 30);
		Sprite high = enemy(0, 9, 60, 10);
		c.bomb2Active = true;
		// The second bomb reaches the enemy near the bottom within three steps but not the one at
		// y 10.
		for (int i = 0; i < 3; i++)
			c.updateBombs();
		assertEquals("the missiles rise from the bottom", 0, low.hp);
		assertEquals(9, high.hp);
	}

	@Test
	public void theSkillBeamHitsAboveThePlaneAndEnds() {
		c.plane.weapon = 2;
		c.useSkill();
		assertTrue(c.bombLocked);
		Sprite above = enemy(0, 3, c.plane.x, 40);
		Sprite aside = enemy(0, 3, 0, 40);
		c.frameCount = 3;
		c.checkCollisions();
		// The beam takes the enemy in the plane's column and spares the one at x 0; sixty bullet
		// updates end it and release the bomb lock.
		assertEquals(0, above.hp);
		assertEquals(3, aside.hp);
		for (int i = 0; i < 60; i++)
			c.updateBullets();
		assertFalse(c.skillActive);
		assertNull(c.skillEffect);
		assertFalse(c.bombLocked);
	}

	@Test
	public void theStageBossEndsTheLevelButTheMidBossDoesNot() {
		c.distanceLeft = 0;
		// Distance 0 on stage 1 brings the stage boss; killing it ends the level and scores 5000.
		c.updateEnemies();
		assertSame(c.boss1Images, c.bossImages);
		shotOn(c.boss, c.boss.hp);
		c.checkCollisions();
		assertTrue(c.levelEnding);
		assertEquals(5000, c.score);

		c.level = 6;
		c.levelOrder[5] = 6;
		c.initLevel();
		// Just under half the distance on stage 6 brings a mid-boss whose fall leaves the level
		// running.
		c.distanceLeft = c.levelDistance / 2 - 1;
		c.updateEnemies();
		assertSame(c.boss6Images, c.bossImages);
		shotOn(c.boss, c.boss.hp);
		c.checkCollisions();
		assertFalse(c.levelEnding);
		c.distanceLeft = 0;
		c.updateEnemies();
		assertNull("stage 6 ends by distance", c.boss);
	}

	@Test
	public void enemiesWearTheArtOfTheStageInPlay() {
		Image stage1[] = { c.image4, c.image5, c.image173, c.image175 };
		for (int i = 1; i <= 20; i++) {
			// Each of these twenty counts brings exactly one enemy, sized like its stage 1 image
			// chosen by frame.
			c.frameCount = 28 * i;
			c.updateEnemies();
		}
		assertEquals(20, c.enemies.size());
		for (int i = 0; i < 20; i++) {
			Sprite e = (Sprite) c.enemies.elementAt(i);
			assertEquals(stage1[e.frame].getWidth(), e.width);
			assertEquals(stage1[e.frame].getHeight(), e.height);
		}
	}

	@Test
	public void aTapIsSeenByOneFrameAndMovingKeysWhileHeldInPlay() {
		c.keyPressed('4');
		c.keyPressed('5');
		c.keyReleased('5');
		// A tap lasts one frame; a held key stays until released.
		frame();
		assertEquals(1, c.key4);
		assertEquals(1, c.fireKey);
		frame();
		assertEquals(1, c.key4);
		assertEquals(0, c.fireKey);
		c.keyReleased('4');
		frame();
		assertEquals(0, c.key4);
		c.runStatus = 3;
		c.keyPressed(Phone.DOWN);
		frame();
		frame();
		assertEquals("held keys don't repeat in menus", 0, c.downKey);
		c.keyReleased(Phone.DOWN);
		c.runStatus = 1;
		frame();
		c.keyPressed(Phone.LEFT_SOFT);
		// A second updateFrame with the same frameCount keeps the press for the next frame.
		c.updateFrame();
		assertEquals("a second call in one frame loses no press", 0, c.leftSoftKey);
		frame();
		assertEquals(1, c.leftSoftKey);
	}

	@Test
	public void aPurchaseGrantsOnlyWhenTheMessageGoesOut() {
		// A shop whose messages always go out, so every purchase is granted.
		GameThread shop = new GameThread(c, Phone.game) {
			public boolean sendSms(String address, String text) {
				return true;
			}
		};
		shop.initBuyMenu();
		buy(shop);
		// The first item gives 5 lives, weapon 2 and weaponPower1 3; the second gives 15 bombs, 3
		// to 18.
		assertEquals(8, c.plane.lives);
		assertEquals(2, c.plane.weapon);
		assertEquals(3, c.weaponPower1);
		tap(Phone.LEFT_SOFT);
		shop.updateBuyMenu();
		tap(Phone.DOWN);
		shop.updateBuyMenu();
		buy(shop);
		assertEquals(18, c.plane.bombs);

		c.plane.hp = 0;
		c.plane.lives = 1;
		shop.reviveOption = true;
		shop.initBuyMenu();
		buy(shop);
		assertEquals(3, c.plane.hp);
		assertEquals(4, c.plane.lives);

		c.gameThread.initBuyMenu();
		buy(c.gameThread);
		assertEquals("the phone's SMS fails: nothing granted", 3, c.gameThread.buyState);
		assertEquals(4, c.plane.lives);

		int[] tries = { 0 };
		// Stands in for the sms connection: each call is counted and throws; finally restores the
		// emulator's own.
		Object noCoverage = Proxy.newProxyInstance(RulesTest.class.getClassLoader(),
				new Class[] { ConnectorDelegate.class }, (proxy, method, args) -> {
					tries[0]++;
					throw new IOException("no coverage");
				});
		ImplFactory.registerGCF("sms", noCoverage);
		try {
			c.gameThread.initBuyMenu();
			buy(c.gameThread);
		} finally {
			ImplFactory.unregistedGCF("sms", noCoverage);
		}
		assertEquals("a connection that can't open fails the purchase", 3, c.gameThread.buyState);
		assertEquals("no endless retries", 1, tries[0]);
		assertEquals(4, c.plane.lives);
	}

	static void buy(GameThread shop) {
		// The shop reads a tap only when updateBuyMenu runs: the first fire asks to confirm, the
		// second sends.
		tap(Phone.FIRE);
		shop.updateBuyMenu();
		assertEquals(1, shop.buyState);
		tap(Phone.FIRE);
		shop.updateBuyMenu();
	}

	@Test
	public void textWrapsAtTheWidthAndScrollsWithinItsLines() {
		// A newline breaks a line; wrapped lines of at most 136 px must join back to the text
		// exactly.
		c.setText("AB\nCD", 136);
		assertEquals("[AB, CD]", c.textLines.toString());
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 300; i++)
			text.append('测');
		c.setText(text.toString(), 136);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < c.textLines.size(); i++) {
			String line = (String) c.textLines.elementAt(i);
			assertTrue(c.font.stringWidth(line) <= 136);
			joined.append(line);
		}
		assertEquals(text.toString(), joined.toString());
		for (int i = 0; i < 100; i++)
			c.scrollTextDown();
		assertEquals(c.textLines.size() - c.visibleLines(), c.textTop);
		c.scrollTextUp();
		assertEquals(c.textLines.size() - c.visibleLines() - 1, c.textTop);
	}

	@Test
	public void theRankingSortsEachNameWithItsScore() {
		int[] scores = c.highScores.clone();
		String[] names = c.highNames.clone();
		// refreshRanks sorts downward, moving each name with its score, so E with 700 rises to
		// second; the shared table is put back.
		c.highScores = new int[] { 900, 500, 100, 50, 700 };
		c.highNames = new String[] { "A", "B", "C", "D", "E" };
		c.refreshRanks();
		assertEquals("[900, 700, 500, 100, 50]", java.util.Arrays.toString(c.highScores));
		assertEquals("[A, E, B, C, D]", java.util.Arrays.toString(c.highNames));
		c.highScores = scores;
		c.highNames = names;
	}

	@Test
	public void packedResourcesReadEntriesInAnyOrder() throws Exception {
		PackedResources packed = new PackedResources();
		Image splash = packed.loadImage("splash", "/start");
		Image intro3 = packed.loadImage("intro3", "/start");
		Image intro0 = packed.loadImage("intro0", "/start");
		assertEquals(176, splash.getWidth());
		assertEquals(40, intro3.getWidth());
		assertEquals(12, intro3.getHeight());
		assertEquals(220, intro0.getHeight());
		assertNull(packed.readEntry("none.png"));

		// An entry far past the stream's buffer: the gap to it is skipped whole.
		DataOutputStream out = new DataOutputStream(new FileOutputStream("target/test-classes/far.bin"));
		// 35 equals this header's own byte count, 2 + 2 + 10 + 4 + 2 + 9 + 4 + 2; then 2 entries,
		// each a name, an int and a short, then the data with byte 7 at 9000.
		out.writeShort(35);
		out.writeShort(2);
		out.writeUTF("near.png");
		out.writeInt(0);
		out.writeShort(1);
		out.writeUTF("far.png");
		out.writeInt(9000);
		out.writeShort(1);
		out.write(new byte[9000]);
		out.write(7);
		out.close();
		// Written under target/test-classes, it loads from the class path; near.png first leaves a
		// 9000-byte gap to far.png.
		packed.loadIndex("/far.bin");
		packed.readEntry("near.png");
		assertEquals(7, packed.readEntry("far.png")[0]);
	}
}
