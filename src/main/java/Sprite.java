/**
 * One object of play: the plane, the wingman and the escort, and also every enemy, boss, shot,
 * item and explosion that the canvas moves. Bullets and shots keep x, y, speedX and speedY in
 * hundredths of a pixel; everything else keeps whole pixels.
 */
public class Sprite {
	/**
	 * Top-left corner; for shots in hundredths, so (s.x + 2) * 100 is 2 px inside a craft.
	 */
	int x;
	int y;
	/**
	 * For shots, the damage they deal.
	 */
	int hp;
	int width;
	int height;
	/** Plane: 0 banking left, 1 level, 2 banking right. Others: the image or frame drawn. */
	int frame;
	/** Plane: 0 to 11, line weapon / 3 and power weapon % 3. Enemies: the way they move and fire. */
	int weapon;
	/** Frames since the sprite came in; the plane climbs onto the screen while it is 5 or less. */
	int entryFrames;
	/**
	 * Lives and bombs in stock, kept by the plane.
	 */
	int lives;
	int bombs;
	/** What the last move really moved; zero when an edge stopped it. */
	int speedX;
	int speedY;
	/** Frames left of the blinking after a hit, while no further hit counts. */
	int flashTimer;
	/** Frames left of the explosion once hp reached 0. */
	int deadTimer;

	/**
	 * Sets every field but speedX, speedY, flashTimer and deadTimer, which start at 0.
	 */
	public Sprite(int x, int y, int hp, int width, int height, int frame, int weapon,
			int entryFrames, int lives, int bombs) {
		this.x = x;
		this.y = y;
		this.hp = hp;
		this.width = width;
		this.height = height;
		this.frame = frame;
		this.weapon = weapon;
		this.entryFrames = entryFrames;
		this.lives = lives;
		this.bombs = bombs;
	}
}
