/**
 * Holds player-wide progression values in static fields, and the fixed tables that turn item ids
 * and actor type codes into concrete numbers. applyItemInfo fills an item's shop fields by id and
 * then builds its display description from the stats that initWeaponStats rolls for equipment ids.
 * recalcStats derives the hero's combat values from the base attributes here, the gear in the bag
 * screen and any active effects. initCharacter sets up monsters and bosses by type, runs
 * applyGrowth to scale the listed types by level, and calls recalcStats for type 99. All state is
 * static, so every caller reads and changes the same values.
 */
public final class GameStats {
    /**
     * recalcStats reads the base attributes (level, strength, stamina, agility, luck) on every
     * call and adds gear sums to them. A change here only reaches an actor after the next
     * recalcStats. With no gear the strength total is 39 + 1 = 40, because every gear sum in
     * recalcStats starts at 1.
     */
    public static int money = 10000, crystals = 500, exp = 0, expToNextLevel = 100, baseLevel = 1, baseStrength = 39;
    /**
     * baseLuck feeds three places in recalcStats. Accuracy gets twice the luck total, dodge gets
     * half of it, and actor.luck gets the total itself. One extra point of luck therefore moves
     * accuracy by 2, and moves dodge by 0 or 1 depending on truncation of the halving.
     */
    public static int baseStamina = 15, baseAgility = 9, baseLuck = 1000;
    /**
     * One flag per index from 0 to 185. Java starts every element as false, and the single array
     * is shared through the static field.
     */
    public static boolean[] unlockedFlags = new boolean[186];

    /**
     * Fills an item's shop and display fields from its itemId in two passes, then composes the
     * final description. The first switch assigns category, sellable flag, stack limit, price and
     * label, and creates stats for equipment ids. The second switch overwrites description with a
     * stat summary for categories 0 to 3. Ids missing from the table pass both switches unchanged
     * except for the name prefix. For those ids the caller must already have set category and, for
     * categories 0 to 3, a non-null stats object.
     */
    public static void applyItemInfo(ItemData item) {
        // Dispatch on itemId. Cases cover 100 to 118, 124 to 134, 136 to 154, 156, 160, 161, 163,
        // 165 and 169 to 185. Ids in the gaps (119 to 123, 135, 155, 157 to 159, 162, 164, 166 to
        // 168) change nothing here.
        switch (item.itemId) {
            // Ids 100 to 106 are category 0. Each creates an ItemStats for the same id, because
            // the second switch reads attack, durability, critRate and the other weapon fields
            // from item.stats. The label is a single space, and the description is built later.
            // extraAttr rises by one per id from 19 to 24, then jumps to 31 for 106. value climbs
            // from 167 to 716.
            case 100:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 19;
                item.value = 167;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 101:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 20;
                item.value = 246;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 102:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 21;
                item.value = 375;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 103:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 22;
                item.value = 483;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 104:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 23;
                item.value = 543;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 105:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 24;
                item.value = 682;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 106:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 31;
                item.value = 716;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            // Ids 107 to 112 use category 1, so their description later lists defense, hp and the
            // three resist values. Their ItemStats defense is rolled inside a per-id range by
            // initWeaponStats, so two items with the same id can show different defense numbers.
            // extraAttr runs 13 to 18.
            case 107:
                item.category = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 13;
                item.value = 170;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 108:
                item.category = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 14;
                item.value = 267;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 109:
                item.category = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 15;
                item.value = 394;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 110:
                item.category = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 16;
                item.value = 467;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 111:
                item.category = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 17;
                item.value = 594;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 112:
                item.category = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 18;
                item.value = 635;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            // Category 2 covers ids 113 to 118, with extraAttr 25 to 30. Id 115 is the only one in
            // this group whose maxStack is 3 rather than 1.
            case 113:
                item.category = 2;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 25;
                item.value = 176;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 114:
                item.category = 2;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 26;
                item.value = 269;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 115:
                item.category = 2;
                item.sellable = true;
                item.maxStack = 3;
                item.extraAttr = 27;
                item.value = 348;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 116:
                item.category = 2;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 28;
                item.value = 468;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 117:
                item.category = 2;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 29;
                item.value = 516;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            case 118:
                item.category = 2;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 30;
                item.value = 684;
                item.stats = new ItemStats(item.itemId);
                item.label = " ";
                break;
            // From 124 on, category 0 entries carry a multi-line label, while the description
            // still comes from the stat summary. initWeaponStats has no case for 124 or 125. Their
            // ItemStats fields therefore hold whatever they had before that method's final attack
            // roll.
            case 124:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 26;
                item.value = 200;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n 利用核磁能进行攻击的激光枪";
                break;
            case 125:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 27;
                item.value = 300;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n  配有反重力装置的武器,伤害很可观";
                break;
            case 126:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 9;
                item.value = 200;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n   附着着朱雀之火的双刀。";
                break;
            case 127:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 10;
                item.value = 100;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n  经过天照之火洗礼的双刀。";
                break;
            // Category 4 is outside the second switch, so the description written here survives
            // and only gets the name prefix. For these restore entries itemCount holds the same
            // amount that the description text states (1000 here). autoUse is set to true, and
            // maxStack is 99.
            case 128:
                item.category = 4;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 4;
                item.value = 100;
                item.description = "恢复1000点生命";
                item.label = "简介：\n        少量恢复HP的道具";
                item.itemCount = 1000;
                item.autoUse = true;
                break;
            // Ids 129 and 130 share category, value 300 and itemCount 2000, and differ only in
            // extraAttr and label. Code that keys on itemCount treats them alike.
            case 129:
                item.category = 4;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 16;
                item.value = 300;
                item.description = "恢复2000点生命";
                item.label = "简介：\n        好吃的酱牛肉可是下酒菜之一啊，当然比煮鸡蛋强了。";
                item.itemCount = 2000;
                item.autoUse = true;
                break;
            case 130:
                item.category = 4;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 5;
                item.value = 300;
                item.description = "恢复2000点生命";
                item.label = "简介：\n        大量恢复HP的道具";
                item.itemCount = 2000;
                item.autoUse = true;
                break;
            case 131:
                item.category = 4;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 6;
                item.value = 100;
                item.description = "恢复500点法力";
                item.label = "简介：\n        用来恢复能量的药剂";
                item.itemCount = 500;
                item.autoUse = true;
                break;
            case 132:
                item.category = 4;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 19;
                item.value = 200;
                item.description = "恢复2000点法力";
                item.label = "简介：\n       才种一年就拿出来卖了，能好的了么，至少比草强吧。";
                item.itemCount = 2000;
                item.autoUse = true;
                break;
            case 133:
                item.category = 4;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 7;
                item.value = 300;
                item.description = "恢复1000点法力";
                item.label = "简介：\n       可以大量恢复能量的药剂";
                item.itemCount = 1000;
                item.autoUse = true;
                break;
            // Category 8 also keeps its first-pass description. Ids 134, 163 and 184 are sellable
            // with an empty label. Their value is ten times the amount named in their description:
            // 100, 200 and 50.
            case 134:
                item.category = 8;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 33;
                item.value = 100;
                item.description = "出售后可以获得10块钱";
                item.label = "";
                item.itemCount = 0;
                break;
            // Non-sellable materials 136 to 144 set crystalPrice and leave value untouched, so
            // value keeps whatever the item held before. 136 is the only one of them that also
            // creates an ItemStats. All of them use maxStack 20 and itemCount 0.
            case 136:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 36;
                item.crystalPrice = 100;
                item.description = "可以做为制造磁震剑的原材料";
                item.label = " ";
                item.itemCount = 0;
                item.stats = new ItemStats(item.itemId);
                break;
            case 137:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 37;
                item.crystalPrice = 150;
                item.description = "可以做为制造极光剑的原材料";
                item.label = "  ";
                item.itemCount = 0;
                break;
            case 138:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 38;
                item.crystalPrice = 100;
                item.description = "可以做为制造核磁激光枪的原材料";
                item.label = " ";
                item.itemCount = 0;
                break;
            case 139:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 39;
                item.crystalPrice = 150;
                item.description = "可以做为制造核反重力炮的原材料";
                item.label = " ";
                item.itemCount = 0;
                break;
            // Ids 140 to 143 step crystalPrice by 50 per level (50, 100, 150, 200), with extraAttr
            // 40 to 43. Id 144 breaks the pattern with crystalPrice 300 and extraAttr 9.
            case 140:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 40;
                item.crystalPrice = 50;
                item.description = "1级辅助强化材料";
                item.label = "  ";
                item.itemCount = 0;
                break;
            case 141:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 41;
                item.crystalPrice = 100;
                item.description = "2级辅助强化材料";
                item.label = "  ";
                item.itemCount = 0;
                break;
            case 142:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 42;
                item.crystalPrice = 150;
                item.description = "3级辅助强化材料";
                item.label = "  ";
                item.itemCount = 0;
                break;
            case 143:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 43;
                item.crystalPrice = 200;
                item.description = "4级辅助强化材料";
                item.label = "  ";
                item.itemCount = 0;
                break;
            case 144:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 9;
                item.crystalPrice = 300;
                item.description = "据说连龙都可以斩断的石头，附在武器上可以强化攻击力。";
                item.label = "  ";
                item.itemCount = 0;
                break;
            // Ids 145 and 146 are category 4 but set no restore amount, and they do not assign
            // autoUse, so that flag keeps its prior value. itemCount is 0, and the price is in
            // crystals: 30 and 60.
            case 145:
                item.category = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 1;
                item.crystalPrice = 30;
                item.description = "只能被蓝色钥匙打开";
                item.label = "简介：\n    直接开启后可以获得较好的物品";
                item.itemCount = 0;
                break;
            case 146:
                item.category = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 2;
                item.crystalPrice = 60;
                item.description = "只能被蓝色卡片打开";
                item.label = "简介：\n    直接开启后可以获得非常好的物品";
                item.itemCount = 0;
                break;
            // Ids 147 and 148 are non-sellable but set value 1 rather than a crystalPrice.
            // itemCount is 1500, matching the amount in their description, and autoUse is true.
            case 147:
                item.category = 4;
                item.sellable = false;
                item.maxStack = 99;
                item.extraAttr = 47;
                item.value = 1;
                item.description = "恢复1500点生命";
                item.label = "简介：\n        迷之生命剂,恢复1500点生命，可以在迷惘回廊中使用。";
                item.itemCount = 1500;
                item.autoUse = true;
                break;
            case 148:
                item.category = 4;
                item.sellable = false;
                item.maxStack = 99;
                item.extraAttr = 48;
                item.value = 1;
                item.description = "恢复1500点能量";
                item.label = "简介：\n        听这名，大还丹，肯定好，吃吧吃吧。";
                item.itemCount = 1500;
                item.autoUse = true;
                break;
            // Ids 149, 150 and 151 are single-stack category 8 entries with value 8888, their own
            // ItemStats, and the itemIds array {1, 0, 100}. Each case allocates a fresh array, so
            // changing one item's itemIds does not affect another.
            case 149:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 10;
                item.value = 8888;
                item.description = "健壮的双臂能够将你抛向极高的空中";
                item.label = " ";
                item.itemCount = 0;
                item.stats = new ItemStats(item.itemId);
                item.itemIds = new int[]{1, 0, 100};
                break;
            case 150:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 11;
                item.value = 8888;
                item.description = "能够穿梭于狭小的空间，找到机关以打开阻挡住去路的大门。";
                item.label = " ";
                item.itemCount = 0;
                item.stats = new ItemStats(item.itemId);
                item.itemIds = new int[]{1, 0, 100};
                break;
            case 151:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 12;
                item.value = 8888;
                item.description = "只有我可以进入通向里世界的大门";
                item.label = " ";
                item.itemCount = 0;
                item.stats = new ItemStats(item.itemId);
                item.itemIds = new int[]{1, 0, 100};
                break;
            // Category 5 is not formatted by the second switch either. 152 is non-sellable with
            // value 1, while 156 is sellable with value 1000.
            case 152:
                item.category = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 0;
                item.value = 1;
                item.description = "能立刻传送回城";
                item.label = "简介：\n    使用后可以借助月亮之力回到红魔馆的魔法石";
                item.itemCount = 0;
                break;
            // Category 7 covers 153 and 154, both sellable with maxStack 20. 154 reuses extraAttr
            // 27, a number also used by 115, 125 and 181 to 183, so extraAttr alone does not
            // identify an item.
            case 153:
                item.category = 7;
                item.sellable = true;
                item.maxStack = 20;
                item.extraAttr = 53;
                item.value = 20;
                item.description = "用来开启恶魔储物箱。";
                item.label = "简介：\n    蓝色的小钥匙。";
                item.itemCount = 0;
                break;
            case 154:
                item.category = 7;
                item.sellable = true;
                item.maxStack = 20;
                item.extraAttr = 27;
                item.value = 50;
                item.description = "开宝箱用的钥匙";
                item.label = "简介：\n   某哲人曰过：钥匙插入钥匙眼的那一刻，才找到存在的意义。";
                item.itemCount = 0;
                break;
            case 156:
                item.category = 5;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 56;
                item.value = 1000;
                item.description = "可以开启所有储物箱，且无限次使用";
                item.label = "简介：\n    只需一把，开箱无忧。啊，简直是省背包位置的神器";
                item.itemCount = 0;
                break;
            // Ids 160, 161 and 165 share crystalPrice 50, maxStack 20 and itemCount 5, and differ
            // only in extraAttr (60, 61, 65) and text. autoUse is not assigned, so it keeps the
            // value the item already had.
            case 160:
                item.category = 4;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 60;
                item.crystalPrice = 50;
                item.description = "可以稍微增加主角的格斗，射击和暴击值";
                item.label = "简介：\n        以螺旋的高速转动力来提高战斗力";
                item.itemCount = 5;
                break;
            case 161:
                item.category = 4;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 61;
                item.crystalPrice = 50;
                item.description = "可以稍微增加主角的生命和防御力";
                item.label = "简介：\n        以气动装置提高守备力";
                item.itemCount = 5;
                break;
            case 163:
                item.category = 8;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 34;
                item.value = 200;
                item.description = "出售后可以获得20块钱";
                item.label = "";
                item.itemCount = 0;
                break;
            case 165:
                item.category = 4;
                item.sellable = false;
                item.maxStack = 20;
                item.extraAttr = 65;
                item.crystalPrice = 50;
                item.description = "可以稍微增加主角的命中和回避";
                item.label = "简介：\n        以螺旋的高速转动力使主角更加矫健";
                item.itemCount = 5;
                break;
            // Ids 169 to 171 are single, non-sellable category 8 entries with value 1 and empty
            // labels. Their extraAttr values 10 to 12 repeat those of 149 to 151.
            case 169:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 10;
                item.value = 1;
                item.description = "最普通的机械维修材料";
                item.label = "";
                item.itemCount = 0;
                break;
            case 170:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 11;
                item.value = 1;
                item.description = "关羽的传家之宝，看上去里面有龙隐隐游动。";
                item.label = "";
                item.itemCount = 0;
                break;
            case 171:
                item.category = 8;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 12;
                item.value = 1;
                item.description = "只在书中记载过的神秘物品，不知道为什么会在这里出现";
                item.label = "";
                item.itemCount = 0;
                break;
            // Ids 172 to 183 are category 0 again, so each creates an ItemStats whose attack and
            // durability fill the stat summary. 178 to 180 share extraAttr 26 and the label of
            // 124, and 181 to 183 share extraAttr 27 and the label of 125; within each group only
            // value differs. initWeaponStats has cases for 172 to 177 only.
            case 172:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 12;
                item.value = 500;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n  连空气都能瞬间冻结的神器。";
                break;
            case 173:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 14;
                item.value = 1000;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n  挥舞时仿佛千鸟之术飞翔而过的圣物。";
                break;
            case 174:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 25;
                item.value = 1500;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n  离散两极产生杀伤力的光剑";
                break;
            case 175:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 11;
                item.value = 600;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n   依附着冰之青龙气息的双刀。";
                break;
            case 176:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 13;
                item.value = 1100;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n   雷帝所庇佑的双刀。";
                break;
            case 177:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 31;
                item.value = 1600;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n   魔里沙的扫帚";
                break;
            case 178:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 26;
                item.value = 600;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n 利用核磁能进行攻击的激光枪";
                break;
            case 179:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 26;
                item.value = 1100;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n 利用核磁能进行攻击的激光枪";
                break;
            case 180:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 26;
                item.value = 1600;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n 利用核磁能进行攻击的激光枪";
                break;
            case 181:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 27;
                item.value = 700;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n  配有反重力装置的武器,伤害很可观";
                break;
            case 182:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 27;
                item.value = 1200;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n  配有反重力装置的武器,伤害很可观";
                break;
            case 183:
                item.category = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.extraAttr = 27;
                item.value = 1700;
                item.stats = new ItemStats(item.itemId);
                item.label = "简介：\n  配有反重力装置的武器,伤害很可观";
                break;
            case 184:
                item.category = 8;
                item.sellable = true;
                item.maxStack = 99;
                item.extraAttr = 32;
                item.value = 50;
                item.description = "出售后可以获得5块钱";
                item.label = "";
                item.itemCount = 0;
                break;
            // Id 185 is the only entry that sets autoUse to false explicitly, and the only one
            // with value 0.
            case 185:
                item.category = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.extraAttr = 3;
                item.value = 0;
                item.description = "只能被铜钥匙打开";
                item.label = "简介：\n    直接开启后可以获得普通的物品";
                item.itemCount = 0;
                item.autoUse = false;
                break;
        }
        // Second pass. For categories 0 to 3 the description is rebuilt from item.stats,
        // discarding any text set above. Other categories keep the first-pass description. Numbers
        // are concatenated straight into the string, so a zero stat still prints with its plus
        // sign, as "+0".
        switch (item.category) {
            case 0:
                // The weapon summary lists attack, durability, critRate, hardAttack, recoil and
                // airAttack, then item.stats.extraAttr. That is a field of the stats object,
                // separate from item.extraAttr assigned in the first switch.
                item.description = "攻击 +" + item.stats.attack + ",耐久：" + item.stats.durability + ",暴击 +" + item.stats.critRate + ",攻击硬直 +" + item.stats.hardAttack + ",攻击击退 +" + item.stats.recoil + ",攻击浮空 +" + item.stats.airAttack + ",附加属性：" + item.stats.extraAttr;
                break;
            case 1:
                // Category 1 prints defense, hp and the three resist values. For 107 the defense
                // shown is the roll from randomRange(124, 132) made when its ItemStats was filled.
                item.description = "防御 +" + item.stats.defense + ",生命 +" + item.stats.hp + ",硬直抗性 +" + item.stats.hardResist + ",击退抗性 +" + item.stats.knockbackResist + ",浮空抗性 +" + item.stats.airResist;
                break;
            case 2:
                // Category 2 prints only defense, dodge and speed. The hp and critRate that
                // initWeaponStats gives ids 113 to 118 do not appear in this text, though
                // recalcStats still adds them.
                item.description = "防御 +" + item.stats.defense + ",闪避 +" + item.stats.dodge + ",速度 +" + item.stats.speed;
                break;
            case 3:
                // Category 3 shows only the luck bonus of the stats object.
                item.description = "运气 +" + item.stats.luck;
                break;
        }

        // The name from GameUtil.getItemName is followed by two spaces. statText captures the body
        // before the prefix is added below, so it holds the stats or description text without the
        // name.
        item.prefixText = GameUtil.getItemName(item.itemId) + "  ";
        item.statText = item.description;
        // Sellable items get name plus body. Others get name, a colon and a fixed not-for-sale
        // marker before the body. For a name N and body B that is "N  " + ":" + marker + B.
        if (item.sellable) {
            item.description = item.prefixText + item.description;
        } else {
            item.description = item.prefixText + ":" + "[此物品无法出售]" + item.description;
        }
    }

    /**
     * Fills an ItemStats from its itemId. quality, rarity and tier are always reset to 0, the
     * per-id case assigns base stats (some as random rolls), and the tail rolls attack and copies
     * durability into maxDurability. Ids without a case keep their previous field values, except
     * for those three and attack and maxDurability. Those are recomputed from the unchanged
     * minDamage, maxDamage and durability.
     */
    public static void initWeaponStats(ItemStats info) {
        info.quality = 0;
        info.rarity = 0;
        info.tier = 0;
        // Each case assigns its whole stat set explicitly, including zeros, so reusing an
        // ItemStats does not carry values from an earlier id into a listed one. For rows that
        // leave attack unset inside the case, attack is rolled only after the switch.
        switch (info.itemId) {
            // Ids 100 to 106 have fixed damage bounds. minDamage goes 100, 140, 196, 274, 384,
            // 415, 537, with maxDamage roughly double each time. hitCount drops from 5 to 4 at
            // 103, while hardAttack rises from 5 to 15. All use attackSpeed 12.
            case 100:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 12;
                info.hitCount = 5;
                info.hardAttack = 5;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 100;
                info.maxDamage = 200;
                info.defense = 0;
                // Durability 250 is shared by every row from 100 to 118. maxDurability copies it
                // after the switch, so these items start full at 250.
                info.durability = 250;
                info.grade = 0;
                break;
            case 101:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 12;
                info.hitCount = 5;
                info.hardAttack = 7;
                info.recoil = 0;
                info.airAttack = 1;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 140;
                info.maxDamage = 277;
                info.defense = 0;
                info.durability = 250;
                info.grade = 0;
                break;
            case 102:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 12;
                info.hitCount = 5;
                info.hardAttack = 7;
                info.recoil = 1;
                info.airAttack = 2;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 196;
                info.maxDamage = 384;
                info.defense = 0;
                info.durability = 250;
                info.grade = 0;
                break;
            case 103:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 12;
                info.hitCount = 4;
                info.hardAttack = 9;
                info.recoil = 1;
                info.airAttack = 3;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 274;
                info.maxDamage = 531;
                info.defense = 0;
                info.durability = 250;
                info.grade = 0;
                break;
            case 104:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 12;
                info.hitCount = 4;
                info.hardAttack = 13;
                info.recoil = 2;
                info.airAttack = 3;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 384;
                info.maxDamage = 736;
                info.defense = 0;
                info.durability = 250;
                info.grade = 0;
                break;
            case 105:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 12;
                info.hitCount = 4;
                info.hardAttack = 15;
                info.recoil = 2;
                info.airAttack = 4;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 415;
                info.maxDamage = 831;
                info.defense = 0;
                info.durability = 250;
                info.grade = 0;
                break;
            case 106:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 12;
                info.hitCount = 4;
                info.hardAttack = 15;
                info.recoil = 2;
                info.airAttack = 5;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 537;
                info.maxDamage = 1020;
                info.defense = 0;
                info.durability = 250;
                info.grade = 0;
                break;
            // Armour rows 107 to 112 carry fixed hp, from 648 rising to 2105. Defense is drawn
            // from a per-id range. With minDamage and maxDamage both 0, the closing attack roll is
            // randomRange(0, 0).
            case 107:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 648;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 1;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 0;
                info.maxDamage = 0;
                // The defense range widens along the armour rows. 107 spans 124 to 132, a width of
                // 8. 112 spans 201 to 240, a width of 39.
                info.defense = GameUtil.randomRange(124, 132);
                info.durability = 250;
                info.grade = 0;
                break;
            case 108:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 796;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 3;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 1;
                info.knockbackResist = 1;
                info.airResist = 1;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(139, 155);
                info.durability = 250;
                info.grade = 0;
                break;
            case 109:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 943;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 5;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 1;
                info.knockbackResist = 1;
                info.airResist = 1;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(153, 171);
                info.durability = 250;
                info.grade = 0;
                break;
            case 110:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 1035;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 7;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 2;
                info.knockbackResist = 2;
                info.airResist = 2;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(160, 186);
                info.durability = 250;
                info.grade = 0;
                break;
            case 111:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 1570;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 9;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 2;
                info.knockbackResist = 2;
                info.airResist = 2;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(179, 213);
                info.durability = 250;
                info.grade = 0;
                break;
            case 112:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 0;
                info.weight = 0;
                info.dodge = 0;
                info.hp = 2105;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 9;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 3;
                info.knockbackResist = 3;
                info.airResist = 3;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(201, 240);
                info.durability = 250;
                info.grade = 0;
                break;
            // Rows 113 to 118 set critRate and weight to the same number, 13 up to 35, and roll
            // both hp and defense. speed becomes nonzero from 116. The resist values step 1, 1, 3,
            // 3, 5, 5.
            case 113:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 13;
                info.weight = 13;
                info.dodge = 3;
                // The hp range for 113 is 55 to 61 and grows to 1445 to 1766 by 118. It is the
                // widest-spread roll in this group.
                info.hp = GameUtil.randomRange(55, 61);
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 1;
                info.knockbackResist = 1;
                info.airResist = 1;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(1, 3);
                info.durability = 250;
                info.grade = 0;
                break;
            case 114:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 15;
                info.weight = 15;
                info.dodge = 5;
                info.hp = GameUtil.randomRange(150, 183);
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 1;
                info.knockbackResist = 1;
                info.airResist = 1;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(5, 11);
                info.durability = 250;
                info.grade = 0;
                break;
            case 115:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 21;
                info.weight = 21;
                info.dodge = 9;
                info.hp = GameUtil.randomRange(299, 366);
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 3;
                info.knockbackResist = 3;
                info.airResist = 3;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(9, 15);
                info.durability = 250;
                info.grade = 0;
                break;
            case 116:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 3;
                info.critRate = 27;
                info.weight = 27;
                info.dodge = 13;
                info.hp = GameUtil.randomRange(578, 706);
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 3;
                info.knockbackResist = 3;
                info.airResist = 3;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(11, 19);
                info.durability = 250;
                info.grade = 0;
                break;
            case 117:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 3;
                info.critRate = 31;
                info.weight = 31;
                info.dodge = 19;
                info.hp = GameUtil.randomRange(963, 1177);
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 5;
                info.knockbackResist = 5;
                info.airResist = 5;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(17, 23);
                info.durability = 250;
                info.grade = 0;
                break;
            case 118:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 4;
                info.critRate = 35;
                info.weight = 35;
                info.dodge = 21;
                info.hp = GameUtil.randomRange(1445, 1766);
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 5;
                info.knockbackResist = 5;
                info.airResist = 5;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = GameUtil.randomRange(25, 30);
                info.durability = 250;
                info.grade = 0;
                break;
            // Rows 126, 127 and 172 to 177 assign attack inside the case from minDamage and
            // maxDamage. The line after the switch rolls attack again from the same range, so the
            // value kept is the second roll.
            case 126:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 98;
                info.weight = 0;
                info.dodge = 0;
                info.defense = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 13;
                info.hitCount = 5;
                info.hardAttack = 20;
                info.recoil = 7;
                info.airAttack = 49;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 140;
                info.maxDamage = 277;
                info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
                // Durability 0 here makes maxDurability 0 after the switch, unlike the 250 of the
                // 100-to-118 rows.
                info.durability = 0;
                info.grade = 0;
                break;
            case 127:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 84;
                info.weight = 0;
                info.dodge = 0;
                info.defense = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 10;
                info.hitCount = 4;
                info.hardAttack = 15;
                info.recoil = 5;
                info.airAttack = 49;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 180;
                info.maxDamage = 330;
                info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
                info.durability = 0;
                info.grade = 0;
                break;
            // Rows 149 to 151 have no damage and set grade 3. Their durabilities are fixed at 701,
            // 467 and 1378, and their hp at 467, 1378 and 701. Defense is fixed too (61, 31, 28),
            // with no roll.
            case 149:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 138;
                info.weight = 80;
                info.dodge = 51;
                info.hp = 467;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = 61;
                info.durability = 701;
                info.grade = 3;
                break;
            case 150:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 69;
                info.weight = 215;
                info.dodge = 42;
                info.hp = 1378;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = 31;
                info.durability = 467;
                info.grade = 3;
                break;
            case 151:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 38;
                info.weight = 108;
                info.dodge = 78;
                info.hp = 701;
                info.manaRegen = 0;
                info.attackSpeed = 0;
                info.hitCount = 0;
                info.hardAttack = 0;
                info.recoil = 0;
                info.airAttack = 0;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 0;
                info.maxDamage = 0;
                info.defense = 28;
                info.durability = 1378;
                info.grade = 3;
                break;
            // Rows 172 to 177 set grade 1 to 3 and critRate between 115 and 252. 172, 174, 175 and
            // 177 set maxStack 10 here. This is the ItemStats field; applyItemInfo gives each of
            // them an ItemData maxStack of 1.
            case 172:
                info.maxStack = 10;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 115;
                info.weight = 0;
                info.dodge = 0;
                info.defense = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 10;
                info.hitCount = 4;
                info.hardAttack = 15;
                info.recoil = 5;
                info.airAttack = 49;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 250;
                info.maxDamage = 520;
                info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
                info.durability = 0;
                info.grade = 1;
                break;
            case 173:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 157;
                info.weight = 0;
                info.dodge = 0;
                info.defense = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 10;
                info.hitCount = 4;
                info.hardAttack = 15;
                info.recoil = 5;
                info.airAttack = 49;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 384;
                info.maxDamage = 736;
                info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
                info.durability = 0;
                info.grade = 2;
                break;
            case 174:
                info.maxStack = 10;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 215;
                info.weight = 0;
                info.dodge = 0;
                info.defense = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 10;
                info.hitCount = 4;
                info.hardAttack = 15;
                info.recoil = 5;
                info.airAttack = 49;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 751;
                info.maxDamage = 1412;
                info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
                info.durability = 0;
                info.grade = 3;
                break;
            case 175:
                info.maxStack = 10;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 135;
                info.weight = 0;
                info.dodge = 0;
                info.defense = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 13;
                info.hitCount = 5;
                info.hardAttack = 20;
                info.recoil = 7;
                info.airAttack = 49;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 274;
                info.maxDamage = 531;
                info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
                info.durability = 0;
                info.grade = 1;
                break;
            case 176:
                info.maxStack = 1;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 184;
                info.weight = 0;
                info.dodge = 0;
                info.defense = 0;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 13;
                info.hitCount = 5;
                info.hardAttack = 20;
                info.recoil = 7;
                info.airAttack = 49;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 537;
                info.maxDamage = 1020;
                info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
                info.durability = 0;
                info.grade = 2;
                break;
            case 177:
                info.maxStack = 10;
                info.strength = 0;
                info.stamina = 0;
                info.agility = 0;
                info.luck = 0;
                info.speed = 0;
                info.critRate = 252;
                // 177 is the only damage row with nonzero weight (2000) and defense (200).
                // Equipping it in recalcStats adds 2000 to weightSum, and therefore to accuracy,
                // and adds 200 to defense.
                info.weight = 2000;
                info.dodge = 0;
                info.defense = 200;
                info.hp = 0;
                info.manaRegen = 0;
                info.attackSpeed = 12;
                info.hitCount = 4;
                info.hardAttack = 20;
                info.recoil = 7;
                info.airAttack = 49;
                info.hardResist = 0;
                info.knockbackResist = 0;
                info.airResist = 0;
                info.minDamage = 638;
                info.maxDamage = 1156;
                info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
                info.durability = 0;
                info.grade = 3;
                break;
        }
        // Final roll for every id, listed or not: attack comes from
        // GameUtil.randomRange(minDamage, maxDamage).
        info.attack = GameUtil.randomRange(info.minDamage, info.maxDamage);
        // maxDurability copies the current durability, so a freshly filled item starts at full
        // durability. Rows with durability 0 get a maximum of 0.
        info.maxDurability = info.durability;
    }

    /**
     * Rebuilds the hero's combat values from scratch: base attributes plus summed gear stats, then
     * derived formulas, then active effects, then clamps and achievement checks. It must be called
     * again after a gear or effect change for that change to reach the actor. attack, defense,
     * dodge and the other derived fields are reassigned, so earlier values do not leak in. health
     * and energy are only carried over and clamped, apart from the effect kind 3 bonus.
     */
    public static void recalcStats(Enemy2 actor) {
        // Level always mirrors the shared baseLevel, not anything stored on the actor.
        actor.level = baseLevel;
        // Every sum starts at 1, not 0, so even with no gear each total is one above the base
        // value. With an empty bag, maxEnergy ends at 1 and weaponDamage stays 1.
        int strengthSum = 1;
        int staminaSum = 1;
        int agilitySum = 1;
        int weaponDamage = 1;
        int critSum = 1;
        int defenseSum = 1;
        int weightSum = 1;
        int dodgeSum = 1;
        int hardSum = 1;
        int knockSum = 1;
        int airSum = 1;
        int luckSum = 1;
        int hpSum = 1;
        int durabilitySum = 1;
        // Walks every gear slot the bag screen reports and adds each equipped item's stats; null
        // slots are skipped. The getter is called once per field, so it must return the same item
        // for the same index throughout the loop. Each item needs a non-null stats object.
        for (int i = 0; i < GameUtil.bagScreen.gearGrid.pageCount(); i++) {
            if (GameUtil.bagScreen.getGearItem(i) != null) {
                strengthSum += GameUtil.bagScreen.getGearItem(i).stats.strength;
                staminaSum += GameUtil.bagScreen.getGearItem(i).stats.stamina;
                agilitySum += GameUtil.bagScreen.getGearItem(i).stats.agility;
                critSum += GameUtil.bagScreen.getGearItem(i).stats.critRate;
                defenseSum += GameUtil.bagScreen.getGearItem(i).stats.defense;
                weightSum += GameUtil.bagScreen.getGearItem(i).stats.weight;
                dodgeSum += GameUtil.bagScreen.getGearItem(i).stats.dodge;
                hardSum += GameUtil.bagScreen.getGearItem(i).stats.hardResist;
                knockSum += GameUtil.bagScreen.getGearItem(i).stats.knockbackResist;
                airSum += GameUtil.bagScreen.getGearItem(i).stats.airResist;
                luckSum += GameUtil.bagScreen.getGearItem(i).stats.luck;
                hpSum += GameUtil.bagScreen.getGearItem(i).stats.hp;
                durabilitySum += GameUtil.bagScreen.getGearItem(i).stats.durability;
            }
        }
        // Slot 0 supplies the weapon's rolled attack, which replaces the starting 1 rather than
        // adding to it. Slot 0's other stats were already counted in the loop above.
        if (GameUtil.bagScreen.getGearItem(0) != null) {
            weaponDamage = GameUtil.bagScreen.getGearItem(0).stats.attack;
        }
        // The base values from the static fields plus the gear sums. luck uses the same expression
        // that actor.luck repeats below, so the two stay equal.
        int strength = baseStrength + strengthSum;
        int stamina = baseStamina + staminaSum;
        int agility = baseAgility + agilitySum;
        int luck = baseLuck + luckSum;
        // Worked example with no gear. strength = 39 + 1 = 40, so attack = 40 * 3 + 1 = 121 and
        // critRate = 40 / 3 + 1 = 14. stamina = 15 + 1 = 16, so defense = 16 / 7 + 1 = 3. Integer
        // division drops the remainder at each step.
        actor.attack = strength * 3 + weaponDamage;
        actor.critRate = strength / 3 + critSum;
        actor.defense = stamina / 7 + defenseSum;
        // Accuracy is luck doubled by a left shift, plus agility scaled by 1000/400 (2.5 per
        // point, truncated), plus the gear weight total, plus a flat base. The base is 5000 when
        // GameUtil.isNightMode is set and 2200 otherwise. With no gear, luck is 1001 and agility
        // 10, giving 2002 + 25 + 1 + 2200 = 4228, or 7028 in night mode. Multiplying by 1000
        // before dividing keeps the half-point steps in integer math.
        if (GameUtil.isNightMode) {
            actor.accuracy = ((luck) << 1) + agility * 1000 / 400 + weightSum + 5000;
        } else {
            actor.accuracy = ((luck) << 1) + agility * 1000 / 400 + weightSum + 2200;
        }
        // Dodge halves luck with a right shift, which truncates for non-negative values, and adds
        // agility * 1000 / 260. With no gear that is 500 + 38 + 1 = 539.
        actor.dodge = (luck >> 1) + agility * 1000 / 260 + dodgeSum;
        actor.luck = baseLuck + luckSum;
        // For the hero, the three resist totals are stored in killScore, dropChance and
        // respawnTimer. initCharacter and applyGrowth fill these same fields with their own values
        // for other types, so their meaning depends on which actor holds them.
        actor.killScore = hardSum;
        actor.dropChance = knockSum;
        actor.respawnTimer = airSum;
        // velX is reset to toFixed(10) on every call. Effect kind 3 below then subtracts from a
        // known base, and the reduction does not pile up across calls.
        actor.velX = GameUtil.toFixed(10);
        // Each stamina point is worth 76 hp: with no gear, 16 * 76 + 1 = 1217.
        actor.maxHealth = stamina * 76 + hpSum;
        // maxEnergy is only the durability sum of all gear. Each 250-durability item adds 250, and
        // other attributes play no part.
        actor.maxEnergy = durabilitySum;
        // Applies every active effect in array order, skipping null slots. Order matters when
        // several are active. Kind 1 then kind 3 gives defense (d >> 2) + 100, while kind 3 then
        // kind 1 gives (d + 100) >> 2; with d = 40 that is 110 versus 35.
        for (int j = 0; j < GameUtil.effects.length; j++) {
            if (GameUtil.effects[j] != null) {
                switch (GameUtil.effects[j].kind) {
                    // Kind 1 doubles attack, cuts defense to a quarter and halves dodge, all with
                    // shifts. The cuts truncate, so a defense of 3 becomes 0.
                    case 1:
                        actor.attack = actor.attack << 1;
                        actor.defense = actor.defense >> 2;
                        actor.dodge = actor.dodge >> 1;
                        break;
                    case 2:
                        // Kinds 2, 4 and 5 all pin killScore to 126, overriding the gear
                        // hard-resist total.
                        actor.killScore = 126;
                        break;
                    case 3:
                        // Kind 3 lowers velX by toFixed(5) from the toFixed(10) base, adds 100
                        // defense, and raises both maxHealth and current health by half of
                        // maxHealth. A hero at 1217 of 1217 goes to 1825 of 1825, a bonus of 608.
                        actor.velX = actor.velX - GameUtil.toFixed(5);
                        actor.defense = actor.defense + 100;
                        // health is carried over while maxHealth is rebuilt, so each call made
                        // while kind 3 is active adds the bonus to current health again, limited
                        // by the clamp below. At 1000 of 1825, one more call lifts health to 1608.
                        int bonusHealth = actor.maxHealth >> 1;
                        actor.maxHealth = bonusHealth + actor.maxHealth;
                        actor.health = bonusHealth + actor.health;
                        break;
                    case 4:
                    case 5:
                        actor.killScore = 126;
                        break;
                }
            }
        }
        // The clamps run after the effects, so a lower maximum from removed gear or an ended
        // effect pulls current health and energy down. They never raise a value.
        if (actor.health > actor.maxHealth) {
            actor.health = actor.maxHealth;
        }
        if (actor.energy > actor.maxEnergy) {
            actor.energy = actor.maxEnergy;
        }
        // Achievements 2 to 5 unlock at maxHealth 30000, maxEnergy 5000, attack 3000 and defense
        // 500. They are checked after the effects, so a temporary boost counts. The
        // achievementDone test skips the call when the flag is already set.
        if (!GameUtil.achievementDone[2] && actor.maxHealth >= 30000) {
            GameUtil.unlockAchievement((byte) 2);
        }
        if (!GameUtil.achievementDone[3] && actor.maxEnergy >= 5000) {
            GameUtil.unlockAchievement((byte) 3);
        }
        if (!GameUtil.achievementDone[4] && actor.attack >= 3000) {
            GameUtil.unlockAchievement((byte) 4);
        }
        if (!GameUtil.achievementDone[5] && actor.defense >= 500) {
            GameUtil.unlockAchievement((byte) 5);
        }
    }

    /**
     * Scales a monster's stats by level for the listed types, compounding a fixed percentage for
     * each level above 1. Fields are multiplied by 128 first and divided by 128 at the end, so
     * each step loses less than 1/128 of a point to truncation. For types outside the list the two
     * shifts cancel, provided no value overflows when shifted. Example: maxHealth 2000 at level 3
     * becomes 256000, then 268800, then 282240, and 282240 >> 7 = 2205.
     */
    private static void applyGrowth(Enemy2 actor) {
        // Work in 7-bit fixed point so the per-level percentage growth keeps precision.
        actor.maxHealth = actor.maxHealth << 7;
        actor.attack = actor.attack << 7;
        actor.critRate = actor.critRate << 7;
        actor.defense = actor.defense << 7;
        actor.accuracy = actor.accuracy << 7;
        actor.dodge = actor.dodge << 7;
        actor.killScore = actor.killScore << 7;
        actor.dropChance = actor.dropChance << 7;
        actor.respawnTimer = actor.respawnTimer << 7;
        actor.frameCounter = actor.frameCounter << 7;
        actor.stunTimer = actor.stunTimer << 7;
        actor.idleTimer = actor.idleTimer << 7;
        actor.comboCount = actor.comboCount << 7;
        actor.weaponIndex = actor.weaponIndex << 7;
        // Only these type codes grow; every other type, including 91, 92 and 99, falls through.
        // All listed types use the same multipliers.
        switch (actor.type) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
                // Runs level - 1 times, so a level 1 actor keeps its base values. Each multiply
                // happens before its divide. The shifted value times its multiplier (up to 1069)
                // must therefore stay below 2^31, or the product wraps.
                for (byte i = 1; i < actor.level; i++) {
                    actor.maxHealth = actor.maxHealth * 105 / 100;
                    actor.attack = actor.attack * 1060 / 1000;
                    actor.critRate = actor.critRate * 103 / 100;
                    actor.defense = actor.defense * 107 / 1000;
                    actor.dodge = actor.dodge * 1069 / 1000;
                    actor.killScore = actor.killScore * 105 / 100;
                    actor.dropChance = actor.dropChance * 1035 / 1000;
                    actor.respawnTimer = actor.respawnTimer * 1033 / 1000;
                    // velX is not among the shifted fields, so it grows directly in its toFixed
                    // units by 1% per level, with truncation on each step.
                    actor.velX = actor.velX * 101 / 100;
                    actor.stunTimer = actor.stunTimer * 102 / 100;
                    actor.frameCounter = actor.frameCounter * 102 / 100;
                    actor.idleTimer = actor.idleTimer * 1015 / 1000;
                    // comboCount is the only value that shrinks, by 1.5% per level. 6 at level 3
                    // gives 768, then 756, then 744, and 744 >> 7 = 5.
                    actor.comboCount = actor.comboCount * 985 / 1000;
                }
                break;
        }
        // Undoes the scaling. The right shift floors, so the fraction below one whole point is
        // dropped here once rather than at every level. accuracy and weaponIndex were shifted but
        // not grown, so they return to their starting values.
        actor.maxHealth = actor.maxHealth >> 7;
        actor.attack = actor.attack >> 7;
        actor.critRate = actor.critRate >> 7;
        actor.defense = actor.defense >> 7;
        actor.accuracy = actor.accuracy >> 7;
        actor.dodge = actor.dodge >> 7;
        actor.killScore = actor.killScore >> 7;
        actor.dropChance = actor.dropChance >> 7;
        actor.respawnTimer = actor.respawnTimer >> 7;
        actor.stunTimer = actor.stunTimer >> 7;
        actor.frameCounter = actor.frameCounter >> 7;
        actor.idleTimer = actor.idleTimer >> 7;
        actor.comboCount = actor.comboCount >> 7;
        actor.weaponIndex = actor.weaponIndex >> 7;
    }

    /**
     * Sets an actor's starting values by type code. Regular monster types assign raw stats, run
     * applyGrowth, and only then fill health from the grown maxHealth. Boss types 91 and 92 choose
     * fixed stats by GameUtil.stageType and skip growth. Type 99 builds the hero through
     * recalcStats. Unknown types leave the actor untouched. The actor's level must already be set,
     * since applyGrowth reads it.
     */
    public static void initCharacter(Enemy2 actor) {
        switch (actor.type) {
            // Types 7, 8, 9, 14, 15, 16, 17, 22 and 28 follow one pattern. They differ in speed,
            // maxHealth, attack, a few timing values, path values, template index and hitbox.
            case 7:
                actor.velX = GameUtil.toFixed(6);
                actor.jumpPower = 45;
                actor.maxHealth = 2000;
                actor.attack = 146;
                actor.critRate = 0;
                actor.defense = 500;
                actor.accuracy = 10000;
                actor.dodge = 0;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 5;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 6;
                // Stats must be assigned before applyGrowth, and health copied from maxHealth
                // after it. In the other order the actor would start at its ungrown health.
                applyGrowth(actor);
                actor.isFlying = false;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                int[][] spawnPairs = new int[][]{{GameUtil.toFixed(50)}, {GameUtil.toFixed(50)}};
                // hitFlags and tileData get new one-element arrays for each actor, so actors never
                // share them.
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                // pathTiles holds one toFixed value in each of two rows; type 7 uses 150 and 30.
                actor.pathTiles = new int[][]{{GameUtil.toFixed(150)}, {GameUtil.toFixed(30)}};
                // Each type picks its own entry of GameUtil.stageTemplates, such as 3 for type 7,
                // 2 for type 8 and 1 for type 9. The highest index used is 17, for type 22, so the
                // table needs at least 18 entries.
                actor.setTemplate(GameUtil.stageTemplates[3]);
                actor.hitboxWidth = 10;
                actor.hitboxHeight = 18;
                actor.spawnCounter = 4;
                break;
            case 8:
                actor.velX = GameUtil.toFixed(5);
                actor.jumpPower = 45;
                actor.maxHealth = 1000;
                actor.attack = 146;
                actor.critRate = 0;
                actor.defense = 500;
                actor.accuracy = 10000;
                actor.dodge = 0;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 5;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 15;
                applyGrowth(actor);
                actor.isFlying = false;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                spawnPairs = new int[][]{{GameUtil.toFixed(50)}, {GameUtil.toFixed(50)}};
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                actor.pathTiles = new int[][]{{GameUtil.toFixed(120)}, {GameUtil.toFixed(30)}};
                actor.setTemplate(GameUtil.stageTemplates[2]);
                actor.hitboxWidth = 10;
                actor.hitboxHeight = 18;
                actor.spawnCounter = 4;
                break;
            case 9:
                actor.velX = GameUtil.toFixed(8);
                actor.jumpPower = 45;
                actor.maxHealth = 2000;
                actor.attack = 146;
                actor.critRate = 0;
                actor.defense = 500;
                actor.accuracy = 10000;
                actor.dodge = 0;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 6;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 10;
                applyGrowth(actor);
                actor.isFlying = false;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                spawnPairs = new int[][]{{GameUtil.toFixed(50)}, {GameUtil.toFixed(50)}};
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                actor.pathTiles = new int[][]{{GameUtil.toFixed(100)}, {GameUtil.toFixed(30)}};
                actor.setTemplate(GameUtil.stageTemplates[1]);
                actor.hitboxWidth = 10;
                actor.hitboxHeight = 18;
                actor.spawnCounter = 4;
                break;
            case 14:
                actor.velX = GameUtil.toFixed(6);
                actor.jumpPower = 45;
                actor.maxHealth = 1000;
                actor.attack = 146;
                actor.critRate = 0;
                actor.defense = 500;
                actor.accuracy = 10000;
                actor.dodge = 0;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 15;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 10;
                applyGrowth(actor);
                actor.isFlying = false;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                spawnPairs = new int[][]{{GameUtil.toFixed(50)}, {GameUtil.toFixed(50)}};
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                actor.pathTiles = new int[][]{{GameUtil.toFixed(100)}, {GameUtil.toFixed(30)}};
                actor.setTemplate(GameUtil.stageTemplates[7]);
                actor.hitboxWidth = 10;
                actor.hitboxHeight = 18;
                actor.spawnCounter = 4;
                break;
            case 15:
                actor.velX = GameUtil.toFixed(4);
                actor.jumpPower = 45;
                actor.maxHealth = 2000;
                actor.attack = 146;
                actor.critRate = 0;
                actor.defense = 500;
                actor.accuracy = 10000;
                actor.dodge = 0;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 15;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 10;
                applyGrowth(actor);
                actor.isFlying = false;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                spawnPairs = new int[][]{{GameUtil.toFixed(50)}, {GameUtil.toFixed(50)}};
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                actor.pathTiles = new int[][]{{GameUtil.toFixed(100)}, {GameUtil.toFixed(30)}};
                actor.setTemplate(GameUtil.stageTemplates[6]);
                actor.hitboxWidth = 10;
                actor.hitboxHeight = 18;
                actor.spawnCounter = 4;
                break;
            case 16:
                actor.velX = GameUtil.toFixed(6);
                actor.jumpPower = 45;
                actor.maxHealth = 2000;
                actor.attack = 246;
                actor.critRate = 0;
                actor.defense = 500;
                actor.accuracy = 10000;
                actor.dodge = 0;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 15;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 20;
                applyGrowth(actor);
                actor.isFlying = false;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                spawnPairs = new int[][]{{GameUtil.toFixed(50)}, {GameUtil.toFixed(50)}};
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                actor.pathTiles = new int[][]{{GameUtil.toFixed(100)}, {GameUtil.toFixed(100)}};
                actor.setTemplate(GameUtil.stageTemplates[8]);
                actor.hitboxWidth = 10;
                // Types 16 and 17 use a taller 10 by 26 box. Type 22 uses 15 by 15, and type 28 a
                // narrower 8 by 18.
                actor.hitboxHeight = 26;
                actor.spawnCounter = 4;
                break;
            case 17:
                actor.velX = GameUtil.toFixed(6);
                actor.jumpPower = 45;
                actor.maxHealth = 3000;
                actor.attack = 246;
                actor.critRate = 0;
                actor.defense = 500;
                actor.accuracy = 10000;
                actor.dodge = 0;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 10;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 10;
                applyGrowth(actor);
                actor.isFlying = false;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                spawnPairs = new int[][]{{GameUtil.toFixed(50)}, {GameUtil.toFixed(50)}};
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                actor.pathTiles = new int[][]{{GameUtil.toFixed(90)}, {GameUtil.toFixed(80)}};
                actor.setTemplate(GameUtil.stageTemplates[9]);
                actor.hitboxWidth = 10;
                actor.hitboxHeight = 26;
                actor.spawnCounter = 4;
                break;
            // Type 22 is the only type in this group with isFlying set. It also has a jumpPower in
            // toFixed units instead of 45, accuracy 1000 instead of 10000, and smaller path values
            // of 20 and 20.
            case 22:
                actor.velX = GameUtil.toFixed(5);
                actor.jumpPower = GameUtil.toFixed(3);
                actor.maxHealth = 1000;
                actor.attack = 146;
                actor.critRate = 0;
                actor.defense = 500;
                actor.accuracy = 1000;
                actor.dodge = 0;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 1;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 5;
                applyGrowth(actor);
                actor.isFlying = true;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                spawnPairs = new int[][]{{GameUtil.toFixed(20)}, {GameUtil.toFixed(20)}};
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                actor.pathTiles = new int[][]{{GameUtil.toFixed(20)}, {GameUtil.toFixed(20)}};
                actor.setTemplate(GameUtil.stageTemplates[17]);
                actor.hitboxWidth = 15;
                actor.hitboxHeight = 15;
                actor.spawnCounter = 4;
                break;
            case 28:
                actor.velX = GameUtil.toFixed(6);
                actor.jumpPower = 45;
                actor.maxHealth = 1000;
                actor.attack = 146;
                // Type 28 starts critRate and dodge at 1. At 0 they would stay 0 at every level,
                // because growth only multiplies.
                actor.critRate = 1;
                actor.defense = 500;
                actor.accuracy = 10000;
                actor.dodge = 1;
                actor.weaponIndex = 4;
                actor.killScore = 1;
                actor.dropChance = 1;
                actor.respawnTimer = 3;
                actor.stunTimer = 10;
                actor.frameCounter = 1;
                actor.idleTimer = 3;
                actor.comboCount = 10;
                applyGrowth(actor);
                actor.isFlying = false;
                actor.health = actor.maxHealth;
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.colorIndex = 15;
                spawnPairs = new int[][]{{GameUtil.toFixed(50)}, {GameUtil.toFixed(50)}};
                actor.hitFlags = new boolean[]{false};
                actor.tileData = new byte[]{0};
                actor.pathTiles = new int[][]{{GameUtil.toFixed(60)}, {GameUtil.toFixed(30)}};
                actor.setTemplate(GameUtil.stageTemplates[0]);
                actor.hitboxWidth = 8;
                actor.hitboxHeight = 18;
                actor.spawnCounter = 4;
                break;
            // Boss 92 takes one of three stat sets by GameUtil.stageType: 22, 36, or anything
            // else. It does not call applyGrowth, so its level has no effect here.
            case 92:
                switch (GameUtil.stageType) {
                    case 22:
                        actor.attack = 388;
                        actor.critRate = 305;
                        actor.defense = 376;
                        actor.accuracy = 2000;
                        actor.dodge = 158;
                        actor.weaponIndex = 100;
                        actor.stunTimer = 20;
                        actor.frameCounter = 11;
                        actor.idleTimer = 3;
                        actor.maxHealth = 35000;
                        break;
                    case 36:
                        actor.attack = 588;
                        actor.critRate = 505;
                        actor.defense = 576;
                        actor.accuracy = 2000;
                        actor.dodge = 158;
                        actor.weaponIndex = 100;
                        actor.stunTimer = 20;
                        actor.frameCounter = 11;
                        actor.idleTimer = 3;
                        actor.maxHealth = 100000;
                        break;
                    default:
                        actor.attack = 288;
                        actor.critRate = 205;
                        actor.defense = 276;
                        actor.accuracy = 2000;
                        actor.dodge = 158;
                        actor.weaponIndex = 100;
                        actor.stunTimer = 20;
                        actor.frameCounter = 11;
                        actor.idleTimer = 3;
                        actor.maxHealth = 6000;
                        break;
                }
                // These are static MobBrain fields, so the values apply to whatever reads MobBrain
                // rather than to this actor alone. Each type 92 setup writes them again.
                MobBrain.petSpeed = 0;
                MobBrain.fireRange = 9;
                actor.isFlying = true;
                actor.setTemplate(GameUtil.stageTemplates[15]);
                // health copies maxHealth after the stage-specific switch, so the boss starts full
                // at 6000, 35000 or 100000.
                actor.health = actor.maxHealth;
                actor.velX = GameUtil.toFixed(7);
                actor.velY = GameUtil.toFixed(7);
                actor.hitboxWidth = 2;
                actor.hitboxHeight = 2;
                // On stageType 0 or 1, defense is forced to 99999, overriding the value the switch
                // chose. This must stay after that switch.
                if (GameUtil.stageType == 0 || GameUtil.stageType == 1) {
                    actor.defense = 99999;
                }
                // killScore, dropChance and respawnTimer are pinned to 127 for bosses, instead of
                // the 1 that regular types start with.
                actor.killScore = 127;
                actor.dropChance = 127;
                actor.respawnTimer = 127;
                // Each row of damageTable has four entries. Either the first two are 0 and the
                // last two repeat one value, or the last two are 0. Type 92 has 10 rows and type
                // 91 has 13, so an index valid for one boss can be out of range for the other.
                actor.damageTable = new short[][]{
                        {0, 0, 10, 10},
                        {380, 250, 0, 0},
                        {0, 0, 50, 50},
                        {380, 200, 0, 0},
                        {0, 0, 60, 60},
                        {100, 100, 0, 0},
                        {0, 0, 150, 150},
                        {380, 200, 0, 0},
                        {0, 0, 100, 100},
                        {0, 0, 10, 10}
                };
                actor.hitFlags = new boolean[]{false};
                actor.spawnCounter = 4;
                break;
            // Boss 91 follows the same shape as 92, with its own stageType keys (29, 43, default)
            // and higher health (50000, 150000, 20000).
            case 91:
                switch (GameUtil.stageType) {
                    case 29:
                        actor.attack = 388;
                        actor.critRate = 305;
                        actor.defense = 376;
                        actor.accuracy = 2000;
                        actor.dodge = 158;
                        actor.weaponIndex = 100;
                        actor.stunTimer = 20;
                        actor.frameCounter = 11;
                        actor.idleTimer = 3;
                        actor.maxHealth = 50000;
                        break;
                    case 43:
                        actor.attack = 588;
                        actor.critRate = 505;
                        actor.defense = 576;
                        actor.accuracy = 2000;
                        actor.dodge = 158;
                        actor.weaponIndex = 100;
                        actor.stunTimer = 20;
                        actor.frameCounter = 11;
                        actor.idleTimer = 3;
                        actor.maxHealth = 150000;
                        break;
                    default:
                        actor.attack = 288;
                        actor.critRate = 205;
                        actor.defense = 276;
                        actor.accuracy = 2000;
                        actor.dodge = 158;
                        actor.weaponIndex = 100;
                        actor.stunTimer = 20;
                        actor.frameCounter = 11;
                        actor.idleTimer = 3;
                        actor.maxHealth = 20000;
                        break;
                }
                // stageType 0 or 1 also sets MobBrain.wanderRange to 3 instead of 9, alongside the
                // 99999 defense.
                if (GameUtil.stageType == 0 || GameUtil.stageType == 1) {
                    MobBrain.wanderRange = 3;
                    actor.defense = 99999;
                } else {
                    MobBrain.wanderRange = 9;
                }
                // MobBrain.aiState is reset to 0 each time a type 91 actor is set up.
                MobBrain.aiState = 0;
                actor.isFlying = true;
                actor.setTemplate(GameUtil.stageTemplates[14]);
                actor.health = actor.maxHealth;
                // Type 91 starts with zero velocity on both axes, unlike 92, which gets toFixed(7)
                // on each.
                actor.velX = 0;
                actor.velY = 0;
                actor.jumpPower = 30;
                actor.hitboxWidth = 2;
                actor.hitboxHeight = 2;
                actor.killScore = 127;
                actor.dropChance = 127;
                actor.respawnTimer = 127;
                actor.damageTable = new short[][]{
                        {0, 0, 20, 20},
                        {380, 100, 0, 0},
                        {0, 0, 50, 50},
                        {380, 250, 0, 0},
                        {0, 0, 60, 60},
                        {100, 100, 0, 0},
                        {0, 0, 90, 90},
                        {100, 200, 0, 0},
                        {0, 0, 100, 100},
                        {0, 0, 20, 20},
                        {35, 250, 0, 0},
                        {0, 0, 60, 60},
                        {0, 0, 90, 90}
                };
                actor.hitFlags = new boolean[]{false};
                actor.spawnCounter = 4;
                break;
            // Type 99 is the hero. It uses GameUtil.heroTemplate and action 1, then takes all
            // combat values from recalcStats. The velX of toFixed(8) set here is replaced inside
            // recalcStats by toFixed(10), less toFixed(5) when effect kind 3 is active.
            case 99:
                actor.aiMode = 2;
                actor.isFlying = false;
                actor.setTemplate(GameUtil.heroTemplate);
                actor.setAction((byte) 1);
                actor.velX = GameUtil.toFixed(8);
                actor.gravity = GameUtil.moveDelay;
                actor.velY = 0;
                actor.jumpPower = 30;
                // recalcStats must run before health and energy are filled, so the hero starts at
                // the freshly computed maxima. During the call, its clamps act on whatever health
                // and energy the actor already had.
                recalcStats(actor);
                actor.health = actor.maxHealth;
                actor.energy = actor.maxEnergy;
                actor.hitboxWidth = 8;
                actor.hitboxHeight = 28;
                // tileRows is a ragged array of 13 rows with 2 to 8 entries each, so code reading
                // it must check each row's own length.
                actor.tileRows = new byte[][]{
                        {0, 5, 6, 11},
                        {4, 15},
                        {3, 7},
                        {2, 6},
                        {3, 7},
                        {6, 15, 17, 20, 25, 34, 35},
                        {5, 11, 12, 15, 21, 29, 30},
                        {3, 7, 13, 14, 17, 23, 33, 34},
                        {3, 8, 11, 18, 23},
                        {4, 5, 23, 11, 17},
                        {25, 4, 18},
                        {8, 16, 23},
                        {6, 16, 5, 6}
                };
                // walkDirection, pathStep and colorIndex are set last. colorIndex 15 matches the
                // value given to the regular monster types.
                actor.walkDirection = 1;
                actor.pathStep = 9;
                actor.colorIndex = 15;
                break;
        }
    }

}
