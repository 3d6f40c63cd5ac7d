/*
 * Loads a sprite definition from a .dat resource along with its images. It draws single frame
 * parts under one of eight flip and rotate transforms. The leading flag chooses between one sheet
 * cut into module rectangles and one image per module. place maps a part's offset through the
 * frame transform, and combine merges the part's own transform into it, so both draw methods share
 * the same geometry.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class ImageAsset {

		/**
		 * Eight 2x2 matrices {a, b, c, d} with x' = a*x + b*y and y' = c*x + d*y. Rows 0 to 3 are
		 * flips, and rows 4 to 7 also swap the axes.
		 */
		private static final int[][] MATRIX = { { 1, 0, 0, 1 }, { 1, 0, 0, -1 }, { -1, 0, 0, 1 }, { -1, 0, 0, -1 },
				{ 0, 1, 1, 0 }, { 0, -1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, -1, 0 } };

		public int actionCount;

		public short[][] actions;

		public short[][] parts;

		public short[][] modules;

		public boolean usePartDraw;

		private Sprite image;

		private Sprite[] images;

		// /res/<name>.dat: usePartDraw (boolean), then the tables modules {x, y, w, h}, actions and parts;
		// a table is a short row count, then per row a short length and that many shorts
		public ImageAsset(String name) {
			try {
				DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/" + name + ".dat"));
				usePartDraw = in.readBoolean();
				modules = readTable(in);
				actions = readTable(in);
				parts = readTable(in);
				in.close();
			} catch (Exception e) {
				GameUtil.printLine("ImageAsset: " + name + ".dat load fail.");
			}
			actionCount = actions.length;
			if (usePartDraw) {
				images = new Sprite[modules.length];
				for (int i = 0; i < images.length; i++) {
					images[i] = GameUtil.loadImage(name + "_" + i + ".png");
				}
			} else {
				image = GameUtil.loadImage(name + ".png");
			}
		}

		private static short[][] readTable(DataInputStream in) throws java.io.IOException {
			short[][] table = new short[in.readShort()][];
			for (int i = 0; i < table.length; i++) {
				table[i] = new short[in.readShort()];
				for (int j = 0; j < table[i].length; j++) {
					table[i][j] = in.readShort();
				}
			}
			return table;
		}

		// part: module, x, y, transform of the module inside the frame
		public void drawParts(Graphics g, int x, int y, int frame, int transform, int start) {
			short[] m = modules[parts[frame][start]];
			int[] r = place(parts[frame], start, m[2], m[3], transform);
			image.drawRegion(g, x + r[0], y + r[1], m[0], m[1], m[2], m[3], r[2]);
		}

		// part: image index, x, y, transform; each module is its own image
		public void drawPartsAlt(Graphics g, int x, int y, int frame, int transform, int start) {
			Sprite sprite = images[parts[frame][start]];
			int[] r = place(parts[frame], start, sprite.width, sprite.height, transform);
			sprite.drawPart(g, x + r[0], y + r[1], r[2]);
		}

		private static int[] place(short[] frame, int start, int w, int h, int transform) {
			int partTransform = frame[start + 3];
			// Bit 4 marks transforms 4 to 7, which swap axes, so the module's width and height
			// trade places before it is placed.
			if ((partTransform & 4) != 0) {
				int swap = w;
				w = h;
				h = swap;
			}
			int[] m = MATRIX[transform];
			int x1 = frame[start + 1];
			int y1 = frame[start + 2];
			int ax = m[0] * x1 + m[1] * y1;
			int ay = m[2] * x1 + m[3] * y1;
			// Transforms both corners of the part's box and takes their minimum, which gives the
			// top-left corner. For example, transform 2 (x negated) maps a part at x 5 with width
			// 10 to x -15.
			int bx = m[0] * (x1 + w) + m[1] * (y1 + h);
			int by = m[2] * (x1 + w) + m[3] * (y1 + h);
			return new int[] { Math.min(ax, bx), Math.min(ay, by), combine(transform, partTransform) };
		}

		private static int combine(int outer, int inner) {
			int[] f = MATRIX[outer];
			int[] p = MATRIX[inner];
			// Multiplies the outer matrix by the inner one and searches for the matching row. The
			// search always ends because the product of any two of these eight matrices is again
			// one of them.
			int a = f[0] * p[0] + f[1] * p[2];
			int b = f[0] * p[1] + f[1] * p[3];
			int c = f[2] * p[0] + f[3] * p[2];
			int d = f[2] * p[1] + f[3] * p[3];
			int t = 0;
			while (MATRIX[t][0] != a || MATRIX[t][1] != b || MATRIX[t][2] != c || MATRIX[t][3] != d) {
				t++;
			}
			return t;
		}

	}
