/*
 * A stat block for one item. The constructor stores the id and lets GameStats fill in that item's
 * stats. readFrom and writeTo persist only ten of the fields, so the others keep whatever the
 * constructor set.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ItemStats {

		public short itemId;

		public int maxStack;

		public int strength;

		public int stamina;

		public int agility;

		public int luck;

		public int speed;

		public int critRate;

		public int weight;

		public int dodge;

		public int hp;

		public int manaRegen;

		public int attackSpeed;

		public int hitCount;

		public int hardAttack;

		public int recoil;

		public int airAttack;

		public int hardResist;

		public int knockbackResist;

		public int airResist;

		public int minDamage;

		public int maxDamage;

		public int attack;

		public int defense;

		public int durability;

		public int maxDurability;

		public int grade;

		public int quality;

		public int rarity;

		public int tier;

		public int enhanceLevel;

		public int bonusDamage;

		public int guardPower;

		public int extraAttr;

		public int requiredLevel;

		public int bonusLevel;

		public ItemStats(short id) {
			itemId = id;
			GameStats.initWeaponStats(this);
		}

		/**
		 * Reads in exactly the order writeTo writes: enhanceLevel, attack, critRate, bonusDamage,
		 * defense, hp, durability, guardPower, requiredLevel, bonusLevel.
		 */
		public final void readFrom(DataInputStream in) throws Exception {
			enhanceLevel = in.readInt();
			attack = in.readInt();
			critRate = in.readInt();
			bonusDamage = in.readInt();
			defense = in.readInt();
			hp = in.readInt();
			durability = in.readInt();
			guardPower = in.readInt();
			requiredLevel = in.readInt();
			bonusLevel = in.readInt();
		}

		public final void writeTo(DataOutputStream os) throws Exception {
			os.writeInt(enhanceLevel);
			os.writeInt(attack);
			os.writeInt(critRate);
			os.writeInt(bonusDamage);
			os.writeInt(defense);
			os.writeInt(hp);
			os.writeInt(durability);
			os.writeInt(guardPower);
			os.writeInt(requiredLevel);
			os.writeInt(bonusLevel);
		}

	}
