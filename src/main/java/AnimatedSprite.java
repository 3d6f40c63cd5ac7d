/*
 * Plays frame animations defined by an ImageAsset and answers geometry queries about the current
 * frame. setTemplate must be called first: it binds the asset and builds a per-action transform
 * table from each action's default. setAction, setFrame and the frame-stepping methods then move
 * an action/frame cursor, which currentFrame turns into a frame id. draw, getAnchorPoint and
 * getCollisionRect all read that frame's row in template.parts and apply the selected transform,
 * and the collision helpers compare the resulting rectangles. posX and posY are kept scaled by
 * 128, and the fp flags and the >> 7 shifts convert between that scale and pixels.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedSprite {

		public int posX;

		public int posY;

		public ImageAsset template = null;

		public int actionIndex = 0;

		public int frameIndex = 0;

		/**
		 * Transform per action, seeded from template.actions[a][1]; when singleAction is true
		 * every lookup uses slot 0 instead of the action index.
		 */
		public byte[] transforms;

		public boolean singleAction;

		public boolean visible;

		public int extra;

		/**
		 * Cleared by setTemplate and setAction, and set by draw.
		 */
		public boolean drawn = false;

		public final void setTemplate(ImageAsset asset) {
			template = asset;
			actionIndex = 0;
			frameIndex = 0;
			singleAction = false;
			// One slot per action. Each action row holds its frame count at [0], its default
			// transform at [1] and its frame ids from [2].
			transforms = new byte[template.actionCount];
			drawn = false;
			for (int i = 0; i < transforms.length; i++) {
				transforms[i] = (byte) template.actions[i][1];
			}
		}

		/**
		 * Selects an action and restarts it at frame 0. Out-of-range indices are logged and always
		 * throw, unlike in forceAction.
		 */
		public final void setAction(int action) {
			if ((action < 0) || (action >= template.actionCount)) {
				GameUtil.printLine("actionIndex: " + action + "   "
						+ ("sp.actionCount:" + template.actionCount));
				throw new IndexOutOfBoundsException();
			}

			drawn = false;
			actionIndex = action;
			frameIndex = 0;
		}

		/**
		 * Switches action without resetting frameIndex or drawn. The range check runs only when
		 * GameUtil.debugChecks is set.
		 */
		public final void forceAction(int action) {
			if (GameUtil.debugChecks) {
				if ((action < 0) || (action >= template.actionCount)) {
					GameUtil.printLine("actionIndex: " + action + "   "
							+ ("sp.actionCount:" + template.actionCount));

					throw new IndexOutOfBoundsException();
				}
				actionIndex = action;
			} else {
				actionIndex = action;
			}
		}

		public final void setFrame(int frame) {
			if (GameUtil.debugChecks) {
				if ((frame < 0) || (frame >= getFrameCount())) {
					throw new IndexOutOfBoundsException();
				}
				frameIndex = frame;
			} else {
				frameIndex = frame;
			}
		}

		public final void setTransform(byte transform) {
			if (transforms != null) {
				transforms[singleAction ? 0 : actionIndex] = transform;
			} else
				GameUtil.printLine("setTransform : Can not setTransform");
		}

		public final void nextFrame() {
			frameIndex += 1;
			if (frameIndex >= getFrameCount()) {
				frameIndex = 0;
			}
		}

		/**
		 * Steps forward but stops on the last frame instead of wrapping, and returns true once it
		 * is already there: with 4 frames it returns false from indexes 0 to 2 and true while at
		 * 3.
		 */
		public final boolean advanceFrame() {
			if (frameIndex < getFrameCount() - 1) {
				frameIndex += 1;
				return false;
			}
			return true;
		}

		/**
		 * Same as advanceFrame with an explicit last index; end is not compared with the frame
		 * count.
		 */
		public final boolean advanceFrameTo(int end) {
			if (frameIndex < end) {
				frameIndex += 1;
				return false;
			}
			return true;
		}

		public final int currentFrame() {
			return template.actions[actionIndex][2 + frameIndex];
		}

		public final int getFrameCount() {
			return template.actions[actionIndex][0];
		}

		/**
		 * Returns the partIndex-th anchor offset of the current frame after the transform, in
		 * pixels or, with fp, scaled by 128. With add it is also offset by the sprite position,
		 * converted to pixels when fp is false.
		 */
		public final int[] getAnchorPoint(int partIndex, boolean add, boolean fp) {
			int px = 0;
			int py = 0;
			short transform;
			if (transforms == null) {
				transform = template.actions[actionIndex][1];
			} else {
				transform = transforms[singleAction ? 0 : actionIndex];
			}
			int frm = currentFrame();
			// anchor points follow the part and collision box entries of the frame
			int start = 3 + (template.parts[frm][0] << 2)
					+ (template.parts[frm][1] << 2) + (partIndex << 1);
			// Anchors are two shorts each and follow the four-short entries, so with parts[frm][0]
			// = 2, parts[frm][1] = 1 and partIndex 1 the pair starts at 3 + 8 + 4 + 2 = 17.
			short rawX = template.parts[frm][start];
			short rawY = template.parts[frm][start + 1];
			// Transforms 1 to 3 negate y, x or both, and 4 to 7 swap the axes and then negate per
			// case. Any other value leaves the offset at 0,0.
			switch (transform) {
			case 0:
				px = rawX;
				py = rawY;
				break;
			case 1:
				px = rawX;
				py = -rawY;
				break;
			case 2:
				px = -rawX;
				py = rawY;
				break;
			case 3:
				px = -rawX;
				py = -rawY;
				break;
			case 4:
				px = rawY;
				py = rawX;
				break;
			case 5:
				px = -rawY;
				py = rawX;
				break;
			case 6:
				px = rawY;
				py = -rawX;
				break;
			case 7:
				px = -rawY;
				py = -rawX;
				break;
			}
			if (add) {
				if (fp) {
					return new int[] { (px << 7) + posX, (py << 7) + posY };
				}
				return new int[] { px + (posX >> 7), py + (posY >> 7) };
			}
			if (fp) {
				return new int[] { px << 7, py << 7 };
			}
			return new int[] { px, py };
		}

		public final int getFrameDuration() {
			return template.parts[currentFrame()][1];
		}

		public final boolean collidesWithBox(int partIndex, int boxX, int boxY, int boxW, int boxH,
				boolean fp) {
			int[] rect = getCollisionRect(partIndex, true, fp);
			return overlaps(rect[0], rect[1], rect[2], rect[3], boxX, boxY,
					boxW, boxH);
		}

		/**
		 * Returns {x, y, w, h} for collision box partIndex of the current frame, in pixels or
		 * scaled by 128 with fp, optionally offset by the position. An unlisted transform value
		 * returns null.
		 */
		public final int[] getCollisionRect(int partIndex, boolean add, boolean fp) {
			short transform;
			if (transforms == null) {
				transform = template.actions[actionIndex][1];
			} else {
				transform = transforms[singleAction ? 0 : actionIndex];
			}
			int frm = currentFrame();

			// Boxes follow the parts[frm][0] four-short part entries. A negated axis mirrors the
			// box about the origin, so the far edge becomes the near one: transform 2 with x = 5
			// and w = 10 gives x = -15, spanning -15 to -5. Transforms 4 to 7 also swap width and
			// height.
			int start = 3 + (template.parts[frm][0] << 2) + (partIndex << 2);
			int x, y, w, h;
			x = fp ? template.parts[frm][start] << 7
					: template.parts[frm][start];
			y = fp ? template.parts[frm][start + 1] << 7
					: template.parts[frm][start + 1];
			w = fp ? template.parts[frm][start + 2] << 7
					: template.parts[frm][start + 2];
			h = fp ? template.parts[frm][start + 3] << 7
					: template.parts[frm][start + 3];
			int[] rect = null;
			if (add) {

				int sfX = fp ? posX : posX >> 7;
				int sfY = fp ? posY : posY >> 7;
				switch (transform) {
				case 0:
					rect = new int[] { x + sfX, y + sfY, w, h };
					break;
				case 1:
					rect = new int[] { x + sfX, -y - h + sfY, w, h };
					break;
				case 2:
					rect = new int[] { -x - w + sfX, y + sfY, w, h };
					break;
				case 3:
					rect = new int[] { -x - w + sfX, -y - h + sfY, w, h };
					break;
				case 4:
					rect = new int[] { y + sfX, x + sfY, h, w };
					break;
				case 5:
					rect = new int[] { -y - h + sfX, x + sfY, h, w };
					break;
				case 6:
					rect = new int[] { y + sfX, -x - w + sfY, h, w };
					break;
				case 7:
					rect = new int[] { -y - h + sfX, -x - w + sfY, h, w };
					break;
				}
			} else {
				switch (transform) {
				case 0:
					rect = new int[] { x, y, w, h };
					break;
				case 1:
					rect = new int[] { x, -y - h, w, h };
					break;
				case 2:
					rect = new int[] { -x - w, y, w, h };
					break;
				case 3:
					rect = new int[] { -x - w, -y - h, w, h };
					break;
				case 4:
					rect = new int[] { y, x, h, w };
					break;
				case 5:
					rect = new int[] { -y - h, x, h, w };
					break;
				case 6:
					rect = new int[] { y, -x - w, h, w };
					break;
				case 7:
					rect = new int[] { -y - h, -x - w, h, w };
					break;
				}
			}
			return rect;
		}

		/**
		 * Both boxes are taken in pixels with add set, so each one is placed at its own sprite's
		 * position before the comparison.
		 */
		public final boolean collidesWithSprite(int box, AnimatedSprite other, int otherBox) {
			int[] rect = getCollisionRect(box, true, false);
			int[] otherRect = other.getCollisionRect(otherBox, true, false);
			return overlaps(rect[0], rect[1], rect[2], rect[3], otherRect[0], otherRect[1],
					otherRect[2], otherRect[3]);
		}

		// rectangles touching at an edge count as overlapping
		public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
			if ((((y2 + h2 < y1) || (y2 > y1 + h1)) || (x2 + w2 < x1))
					|| (x2 > x1 + w1)) {
				return false;

			}

			return true;
		}

		public static boolean overlapsBoxes(int[] r1, int[] r2) {
			if (overlaps(r1[0], r1[1], r1[2], r1[3], r2[0], r2[1], r2[2], r2[3])) {
				return true;
			}
			return false;
		}

		/**
		 * x and y are used as given and posX/posY are ignored. Each part is four shorts starting
		 * at index 3, so the helper receives start offsets 3, 7, 11 and so on.
		 */
		public final void draw(Graphics g, int x, int y) {
			if (!drawn) {
				drawn = true;
			}
			short transform;
			if (transforms == null) {
				transform = template.actions[actionIndex][1];
			} else {
				transform = transforms[singleAction ? 0 : actionIndex];
			}
			int frm = currentFrame();
			short partNum = template.parts[frm][0];
			int start = 3;

			if (template.usePartDraw) {
				for (int i = 0; i < partNum; i++) {
					template.drawPartsAlt(g, x, y, frm, transform, start);
					start += 4;
				}
			} else {
				for (int i = 0; i < partNum; i++) {
					template.drawParts(g, x, y, frm, transform, start);
					start += 4;
				}
			}
		}

		public final int getScreenX() {
			return (posX >> 7) - GameUtil.cameraX;
		}

		public final int getScreenY() {
			return ((posY >> 7) - GameUtil.cameraY + GameUtil.shakeOffset) + GameUtil.mode;
		}

		/**
		 * Loops back to loopFrame instead of 0: with 6 frames and loopFrame 2 the index runs 0 to
		 * 5 and then repeats 2 to 5.
		 */
		public final void advanceFrameReset(int loopFrame) {
			frameIndex += 1;
			if (frameIndex >= getFrameCount()) {
				frameIndex = loopFrame;
			}
		}

		/**
		 * Wraps to resetFrame once frameIndex passes limit, regardless of the frame count: limit 3
		 * with resetFrame 1 cycles 1, 2, 3.
		 */
		public final void advanceFrameLimit(int resetFrame, int limit) {
			frameIndex += 1;
			if (frameIndex > limit) {
				frameIndex = resetFrame;
			}
		}

	}
