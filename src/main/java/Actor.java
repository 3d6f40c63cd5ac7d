/**
 * Holds the shared state for game actors: type, facing, action, velocity and counters. It also
 * gives a distance helper that works in whole pixels.
 */
public class Actor extends AnimatedSprite {

		public short type;

		public byte facing;

		public byte action;

		public int velX;

		public int velY;

		public int frameTimer;

		public int dropChance;

		public int hitCount;

		public int killCount;

		public final void faceTarget(int target) {
			frameTimer++;
		}

		/**
		 * Positions carry seven fractional bits, so >>7 turns them into pixels. For example, an
		 * offset of (384, 512) becomes (3, 4), and the result is the integer square root of 25.
		 */
		public static int distance(int x, int y, Actor other) {
			int dx = (x - other.posX) >> 7;
			int dy = (y - other.posY) >> 7;
			return GameUtil.integerSqrt(dx * dx + dy * dy);
		}

	}
