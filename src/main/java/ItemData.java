/*
 * Describes one inventory item by id, with its fields filled in by GameStats.applyItemInfo, and
 * saves or restores it through readFrom and writeTo. Three container ids roll their contents
 * randomly on construction. Six ids, including those three, store a list of contained item ids in
 * the stream after the stats, and readFrom rebuilds the display text for category 0 items.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ItemData {

		public short itemId;

		public ItemStats stats = null;

		public int value;

		public String description;

		public String label;

		public String statText;

		public String prefixText;

		public short extraAttr;

		public byte category;

		public boolean sellable;

		public byte maxStack;

		public int itemCount = 0;

		public int crystalPrice = -1;

		public boolean autoUse = false;

		public int[] itemIds;

		public ItemData(int id) {
			itemId = (short) id;
			GameStats.applyItemInfo(this);
			// Maps ids 185, 145 and 146 to rows 0, 1 and 2 of GameUtil.dropTables, where each
			// entry is {item id, chance}.
			int table = 0;
			switch (itemId) {
			case 185:
				table = 0;
				break;
			case 145:
				table = 1;
				break;
			case 146:
				table = 2;
				break;
			}
			switch (itemId) {
			case 185:
			case 145:
			case 146:
				// roll each table entry against its chance out of 10000
				int[] picked = new int[100];
				// An entry with chance 2500 passes about a quarter of the rolls. The scratch
				// buffer has room for 100 picks.
				for (int j = 0; j < GameUtil.dropTables[table].length; j++) {
					if (GameUtil.randomRange(0, 9999) < GameUtil.dropTables[table][j][1]) {
						picked[itemCount] = GameUtil.dropTables[table][j][0];
						itemCount++;
					}
				}
				itemIds = new int[itemCount];
				for (int i = 0; i < itemIds.length; i++) {
					itemIds[i] = picked[i];
				}
				break;
			}

		}

		public final void readFrom(DataInputStream in) throws Exception {
			if (stats != null) {
				stats.readFrom(in);
			}
			switch (itemId) {
			case 185:
			case 145:
			case 146:
			case 149:
			case 150:
			case 151:
				// The count is one signed byte, matching writeTo's writeByte, followed by that
				// many ints.
				byte count = in.readByte();
				itemCount = count;
				itemIds = new int[count];
				for (int i = 0; i < itemIds.length; i++) {
					itemIds[i] = in.readInt();
				}
				break;
			}
			// The stat line is kept without a prefix in statText, while description gets
			// prefixText in front of it.
			if (category == 0) {
				if (stats.enhanceLevel != 0) {
					prefixText = "+" + stats.enhanceLevel + " " + GameUtil.getItemName(itemId);
				}
				description = "攻击 +" + stats.attack + "," + "耐久：" + stats.durability + "," + "暴击 +" + stats.critRate
						+ "," + "攻击硬直 +" + stats.hardAttack + "," + "攻击击退 +" + stats.recoil + "," + "攻击浮空 +"
						+ stats.airAttack + "," + "附加属性：" + stats.extraAttr;
				statText = description;
				description = prefixText + description;
			}
		}

		public final void writeTo(DataOutputStream os) throws Exception {
			if (stats != null) {
				stats.writeTo(os);
			}

			switch (itemId) {
			case 185:
			case 145:
			case 146:
			case 149:
			case 150:
			case 151:
				os.writeByte(itemIds.length);
				for (int i = 0; i < itemIds.length; i++) {
					os.writeInt(itemIds[i]);
				}
				break;
			}
		}

	}
