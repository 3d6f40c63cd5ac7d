/*
 * Holds the game's shared state as static fields, together with helpers that screens and units
 * call: fixed-point math, random numbers, text loading and wrapping, record-store saving, pooled
 * spawning, combat resolution, item use, help overlays, and PNG rebuilding from a packed format.
 * Positions are fixed point with 7 fractional bits, so toFixed shifts left by 7 and >> 7 returns
 * pixels. Units, objects, messages and projectiles each live in a fixed array where null marks a
 * free slot, a search-start index says where the next spawn scans from, and a count tracks live
 * entries. reset rewinds those search starts so freed slots are found again. The static
 * initializer sets defaults, reads /res/res.txt and builds the sine, drop and PNG chunk tables.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameUtil
{
    public static ScriptRunner scriptRunner;
    public static boolean isPaused;
    public static StageMenu stageMenu;
    public static boolean isLoading;
    public static int frameCount = 0;
    public static boolean isGameOver;
    public static boolean isRunning;
    public static int stageIndex;
    public static byte[] defaultSlots =
    {
        11, 11, 2, 0, 5
    };
    public static int mode;
    public static boolean isFading;
    public static boolean isPlayerTurn;
    public static final byte[][] stepPatterns =
    {
        {
            1, 2, 3, 4, 5, 6, 7
        }, {
            1, 2, 3, 6
        }
    };
    public static byte difficulty;
    public static int scrollOffset;
    public static int roundLimit;
    public static byte lastInput;
    public static boolean isMapLoaded;
    public static boolean isAutoPlay;
    public static String statusText;
    public static boolean leavingStage;
    public static boolean isTutorial;
    public static boolean[] unlockedFlags = { false, false};
    /**
     * The player unit. Combat, item, energy and help helpers use it without a null check, so it
     * must be assigned before any of them run.
     */
    public static Enemy2 player;
    /**
     * Current action mode. At -1, refreshActionDisplay does nothing. Otherwise petEffect shows
     * action actionMode + 2. toggleCompanion gives control back only when the mode is not 0, and
     * isInSkillRange measures from the companion only when it is 2.
     */
    public static byte actionMode;
    public static byte subMode;
    /**
     * Unit that the help icons follow. toggleCompanion switches it between player and companion,
     * and centers the camera on the same unit.
     */
    public static Enemy2 focusUnit;
    /**
     * Type-96 unit created by toggleCompanion at the player's pixel position. It is null while the
     * player is in control.
     */
    public static Enemy2 companion;
    /**
     * Pool of 50 unit slots. A null entry is free. unitCount is the number of occupied slots, so
     * scans stop once that many are seen, and spawnUnit starts looking at unitSearchStart.
     */
    public static Enemy2[] units = new Enemy2[50];
    /**
     * Maps a visible position to an index in units. The static initializer fills every entry with
     * -1, and insertUnit reuses a -1 entry within the first visibleCount positions.
     */
    public static int[] visibleUnitIds = new int[50];
    /**
     * Positions in visibleUnitIds in draw order. The first drawCount entries are in use.
     */
    public static int[] drawOrder = new int[50];
    /**
     * When effects[0] is set, handleSpecialUnit treats every type-99 unit as handled, whatever its
     * action.
     */
    public static Effect[] effects = new Effect[6];
    public static int[] unitOrder = new int[50];
    public static int drawCount;
    public static int enemyCount;
    /**
     * Pool of 200 projectiles. Each one added is also listed in projectileSlotsA or
     * projectileSlotsB.
     */
    public static Minion[] projectiles = new Minion[200];
    public static Enemy[] objects = new Enemy[50];
    /**
     * Pool of 100 floating messages filled by showMessage. A null entry is free.
     */
    public static Particle[] messages = new Particle[100];
    public static boolean[] occupied = new boolean[5];
    /**
     * Indices of hidden projectiles. -1 marks a free entry, and projectileCountA counts the
     * entries in use.
     */
    public static short[] projectileSlotsA = new short[200];
    /**
     * Indices of projectiles whose hidden flag is false. -1 marks a free entry, and
     * projectileCountB counts the entries in use.
     */
    public static short[] projectileSlotsB = new short[200];
    public static short projectileCountA = 0;
    public static short projectileCountB = 0;
    public static int cameraX;
    public static int cameraY;
    /**
     * toFixed(5) is 5 << 7 = 640 in fixed-point units.
     */
    public static int moveDelay = toFixed(5);
    public static int shakeOffset;
    /**
     * The value from the first setPendingChoice call after isChoicePending was last false. Later
     * calls cannot overwrite it while the flag stays true.
     */
    public static int pendingChoice;
    public static boolean isChoicePending;
    /**
     * Goes up by one for each hit applyAttack lands on a target that is not type 99.
     * comboIdleFrames is reset to 0 at the same moment.
     */
    public static int comboCount;
    public static byte comboIdleFrames;
    /**
     * applyAttack adds one whenever a type-99 target is hit and sets waitFrames back to 0.
     */
    public static int turnTimer;
    public static byte waitFrames;
    public static byte dirIndex;
    public static BagScreen bagScreen;
    public static final byte[][] levelTable;
    public static byte attackStage;
    public static byte[] pairState =
    {
        0, 0
    };
    public static ImageAsset bossA;
    public static ImageAsset bossB;
    public static ImageAsset[] enemyPool;
    public static AnimatedSprite[] effectPool;
    public static ImageAsset spawnTemplate;
    public static AnimatedSprite[] effectBuffer;
    public static ImageAsset weaponTemplateA;
    public static ImageAsset weaponTemplateB;
    public static ImageAsset weaponTemplateC;
    public static ImageAsset weaponTemplateD;
    public static AnimatedSprite tutorialPet;
    public static ImageAsset itemTemplateA;
    public static AnimatedSprite cursorEffect;
    public static ImageAsset itemTemplateB;
    public static ImageAsset itemTemplateC;
    public static ImageAsset itemTemplateD;
    public static ImageAsset itemTemplateE;
    public static ImageAsset[] skillTemplates;
    public static ImageAsset[] trapTemplates;
    public static ImageAsset[] monsterTemplates;
    public static ImageAsset bossTemplate;
    public static ImageAsset[] stageTemplates;
    public static ImageAsset[] hazardTemplates;
    public static AnimatedSprite effectUnitA;
    public static AnimatedSprite effectUnitB;
    public static AnimatedSprite[] effectUnits;
    public static AnimatedSprite effectUnitC;
    public static AnimatedSprite effectUnitD;
    public static AnimatedSprite petEffect;
    public static AnimatedSprite iconDrawer;
    public static AnimatedSprite cursorUnit;
    public static int overallTimer;
    public static int elapsedTicks;
    public static int frameTimer;
    public static int[][] statTable;
    public static AnimatedSprite[] hudEffects;
    public static boolean isNightMode;
    public static boolean isPaletteSwapped;
    public static boolean isLocked;
    public static boolean isCombatLocked;
    public static boolean isSkipping;
    public static int messageTimer;
    public static boolean hasNewMessage;
    public static int messageIndex;
    public static int lastGainAmount;
    public static final int[] colorPalette =
    {
        16777215, 231667, 16580858, 16743169
    };
    public static byte baseSpeed;
    public static byte maxLevel;
    public static int lastHitTarget;
    public static boolean isInputLocked;
    public static MusicPlayer music;
    public static int pageIndex;
    public static int pageCount;
    public static int rowCount;
    /**
     * Lines read from /res/res.txt during class initialization. getResourceString returns them by
     * index.
     */
    private static final String[] resourceStrings;
    private static Random random;
    public static byte animState;
    public static int[] animFrames;
    // sine values for 0..90 degrees, scaled so that 1.0 == 16384
    public static final short[] sineTable;
    public static int bossSpawnTimer;
    public static byte stageType;
    public static byte lastStageType;
    public static byte[][] tileMapA;
    public static byte[][] tileMapB;
    public static int lightLevel;
    public static int waveCount;
    /**
     * Indices into units, filled by collectVisibleUnitsAndSort. It is null when no unit qualifies.
     */
    public static byte[] visibleIndices;
    public static int nearestIndex;
    public static ImageAsset heroTemplate;
    public static ImageAsset[] heroTemplates;
    /**
     * Percent of maxHealth below which applyAttack uses healing items automatically after a
     * type-99 target is hit. The static initializer sets it to 50.
     */
    public static byte healthThreshold;
    /**
     * Percent of maxEnergy below which spendEnergy uses energy items automatically. The static
     * initializer sets it to 50.
     */
    public static byte energyThreshold;
    /**
     * Marquee offset in pixels for each slot of drawScrollingText. There are three slots.
     */
    public static int[] textScrollOffsets;
    /**
     * Each entry is {x, y, w, h, spriteIndex} and is appended by addSpawnA. spawnQueueACount is
     * the index of the next write, and the capacity is 50.
     */
    public static int[][] spawnQueueA;
    public static int spawnQueueACount;
    /**
     * Holds 30 entries in the same five-value layout, with spawnQueueBCount as its count.
     */
    public static int[][] spawnQueueB;
    public static int spawnQueueBCount;
    /**
     * Holds 50 five-value entries appended by addSpawnB, with spawnQueueCCount as the next write
     * index.
     */
    public static int[][] spawnQueueC;
    public static int spawnQueueCCount;
    /**
     * 100 rows of two values. When spawnUnit gets a mapIndex of 0 or more, it stores the new
     * unit's slot index in column 0 of that row and 1 in column 1.
     */
    public static short[][] mapData;
    public static int unitCount;
    public static int unitSearchStart;
    public static Enemy dialogObjA;
    public static Enemy dialogObjB;
    public static int objectCount;
    public static int objectSearchStart;
    public static int messageCount;
    public static int messageSearchStart;
    public static int projectileCount;
    public static int projectileSearchStart;
    public static int visibleCount;
    /**
     * Each table is a list of {itemId, chance}. spawnDropsAt compares chance plus the player's
     * luck with a roll of 0..9999, so the chance is out of 10000.
     */
    public static int[][][] dropTables;
    /**
     * Three tables with the same {itemId, chance} layout as dropTables.
     */
    public static int[][][] bossDropTables;
    // PNG signature/IHDR, PLTE, tRNS, full tRNS chunk, IDAT and IEND chunk pieces
    public static final short[][] pngChunkHeaders;
    /**
     * CRC-32 lookup table. crc32 builds it on first use and keeps it afterwards.
     */
    public static int[] crcTable;
    /**
     * Loading-bar value. addLoadProgress keeps it between 0 and 99.
     */
    public static byte loadProgress;
    public static byte loadStep;
    public static byte weatherType;
    public static int scrollSpeed;
    public static byte goalPercent;
    public static int textColor;
    /**
     * Current help hint id. At -1, drawHelpPanel draws nothing.
     */
    public static int helpIndex;
    /**
     * Text lines that showHelp builds for the current hint. drawHelpList draws them.
     */
    public static SaveEntry[] helpLines;
    /**
     * Key-digit indices for the current hint. drawHelpPanel draws each digit over the focus unit.
     */
    public static byte[] helpIcons;
    public static int listScroll;
    /**
     * Row height that drawHelpList uses for spacing. It is copied from TextMetrics when the class
     * initializes.
     */
    public static byte lineHeight;
    /**
     * Eleven {title, description} pairs, one per achievementDone flag.
     */
    public static String[][] achievementTexts;
    public static boolean[] achievementFlagsA;
    public static boolean[] achievementDone;
    public static boolean[] achievementFlagsB;
    public static int achievementCount;
    /**
     * Healing item ids that applyAttack tries, in this order, when it uses healing items
     * automatically outside stage type 76. useItem restores health for the same ids.
     */
    public static short[] potionIds =
    {
        128, 129, 130
    };
    /**
     * Energy item ids that spendEnergy tries, in this order, when it uses energy items
     * automatically outside stage type 76.
     */
    public static short[] bagItemIds =
    {
        131, 132, 133
    };
    /**
     * Number of bars drawBarSegments draws. The static initializer sets it to 10 and copies that
     * into barSegmentsMax.
     */
    public static int barSegments;
    public static int barSegmentsMax;
    /**
     * Overlay depth for drawBackground, from 0 to 10, moved one step per call toward 10 or 0
     * depending on isBgAnimating.
     */
    public static int bgAnimStep;
    public static boolean isBgAnimating;
    public static byte dirUp;
    public static byte dirDown;
    public static byte dirLeft;
    public static byte dirRight;
    /**
     * Vector of AnimatedSprite effects. The static initializer leaves it null, so it must be
     * assigned before addEffect, drawEffects or removeEffect run.
     */
    public static Vector effectsList;
    public static ImageAsset[] effectTemplates;
    public static int mapHeight;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static boolean dashing;
    public static int shakeTimer;
    public static String dialogName;
    public static boolean dialogPending;
    public static boolean busy;
    public static int transitionDelay;
    public static boolean talkMode;
    public static boolean debugChecks;
    public static int freezeTicks;
    public static boolean soundOn;
    public static int volume = 10;
    public static int mapWidth;
    public static int spawnSide;
    public static byte saveFlags;
    public static byte bagTab;
    public static int lastUnit;
    public static int menuMode;
    public static int logoCount = 2;
    public static int logoIndex;
    public static int logoHoldTime = 30;
    public static boolean cameraPushedLeft;
    public static boolean cameraPushedRight;
    public static boolean resultActive;
    public static boolean pendingFinish;
    public static boolean playerDying;
    public static boolean pulseActive;
    public static boolean hudDirty;
    public static boolean visualFlip;
    public static boolean rushing;
    public static int invincibleTimer;
    public static int bannerTimer;
    public static int bannerDuration = 50;
    public static int scrollDistance;
    public static int scrollTicks;
    public static int attackHits;
    public static int comboHits;
    public static int stepsTaken;
    public static int jumpsTaken;
    public static int lastMove;
    public static ImageAsset arrowAnim;
    public static AnimatedSprite arrowSprite;
    public static ImageAsset buttonImage;
    public static AnimatedSprite buttonSprite;
    public static ImageAsset[] npcAnims;
    public static AnimatedSprite[] npcSprites;
    public static ImageAsset flameImage;
    public static AnimatedSprite[] flameSprites;
    public static AnimatedSprite blastSprite;
    public static AnimatedSprite healthBarSprite;
    public static AnimatedSprite spareSprite;
    public static ImageAsset spareImage;
    public static Sprite[] tileImages;
    public static ImageAsset[] skillImages;
    public static int skillSlots = 3;
    public static int slotA;
    public static int slotB = 1;
    public static int slotC = 2;
    public static ImageAsset skillImageA;
    public static ImageAsset skillImageB;
    public static ImageAsset skillImageC;
    public static ImageAsset petAnimation;

    /**
     * Sets the unit, object, message and projectile search starts to 0 and clears objectCount, so
     * the next spawn scans from the first slot. unitCount, messageCount and projectileCount are
     * left as they are.
     */
    public static void reset()
    {
        GameUtil.unitSearchStart = 0;
        GameUtil.objectSearchStart = 0;
        GameUtil.objectCount = 0;
        GameUtil.messageSearchStart = 0;
        GameUtil.projectileSearchStart = 0;
    }

    /**
     * posX >> 7 drops the 7 fraction bits to get pixels, which spawnObject turns back into fixed
     * point. The object is kind 18 with parameters {8, dialogId}.
     */
    public static void spawnDialogTrigger(final int dialogId)
    {
        spawnObject(GameUtil.player.posX >> 7, GameUtil.player.posY >> 7, (short)18, new int[]
        {
            8, dialogId
        });
    }

    public static void setPendingChoice(final int pendingChoice)
    {
        // Only the first request is kept while isChoicePending is true. For example, a critical
        // hit calling with 6 followed by a hit calling with 8 leaves pendingChoice at 6.
        if (!GameUtil.isChoicePending)
        {
            GameUtil.pendingChoice = pendingChoice;
            GameUtil.isChoicePending = true;
        }
    }

    /**
     * A new call replaces whatever shake time was left rather than adding to it.
     */
    public static void shake(final int shakeTimer)
    {
        GameUtil.shakeTimer = shakeTimer;
    }

    /**
     * Lowers collisions by one per call until it reaches killScore. applyAttack sets collisions to
     * the attack's hitStun, so this counts the stagger back down. It is skipped while the unit's
     * action is 6.
     */
    public static void reduceCooldown(final Enemy2 unit)
    {
        if (unit.collisions > unit.killScore && unit.action != 6)
        {
            --unit.collisions;
        }
    }

    /**
     * Returns the display name for an item or unit type id. Ids without a case, such as 31 or 135,
     * return null, which shows up as the text "null" when callers append it with StringBuffer.
     * Some ids share a name, for example 25 and 26, and 124 with 178 to 180.
     */
    public static String getItemName(final short id)
    {
        String name = null;
        switch (id)
        {
            case 4:
            {
                name = "\u91d1\u5200\u5c06\u519b";
                break;
            }
            case 5:
            {
                name = "\u6267\u621f\u6821\u5c09";
                break;
            }
            case 6:
            {
                name = "\u957f\u67aa\u6821\u5c09";
                break;
            }
            case 7:
            {
                name = "\u9ad8\u7ea7\u5f13\u624b";
                break;
            }
            case 8:
            {
                name = "\u5f13\u7bad\u624b";
                break;
            }
            case 9:
            {
                name = "\u9ad8\u7ea7\u5251\u58eb";
                break;
            }
            case 10:
            {
                name = "\u52a9\u624b";
                break;
            }
            case 11:
            {
                name = "\u9ed1\u5ba2";
                break;
            }
            case 12:
            {
                name = "\u7f51\u7edc\u5546\u4eba";
                break;
            }
            case 13:
            {
                name = "\u5de5\u7a0b\u5e08";
                break;
            }
            case 14:
            {
                name = "\u9ed1\u5e7d\u7075";
                break;
            }
            case 15:
            {
                name = "\u767d\u5e7d\u7075";
                break;
            }
            case 16:
            {
                name = "\u9189\u62f3\u73a9\u5076";
                break;
            }
            case 17:
            {
                name = "\u55b7\u706b\u73a9\u5076";
                break;
            }
            case 18:
            {
                name = "\u95e8";
                break;
            }
            case 19:
            {
                name = "\u80c6\u5927\u9cb8\u9c7c";
                break;
            }
            case 20:
            {
                name = "\u7ad6\u952f\u9f20";
                break;
            }
            case 21:
            {
                name = "\u5077\u61d2\u5b88\u536b";
                break;
            }
            case 22:
            {
                name = "\u7b26\u77f3";
                break;
            }
            case 23:
            {
                name = "\u80c6\u5c0f\u9cb8\u9c7c";
                break;
            }
            case 24:
            {
                name = "\u70ae\u53f0\u96ea\u4eba";
                break;
            }
            case 25:
            {
                name = "\u592a\u5e08\u72ac";
                break;
            }
            case 26:
            {
                name = "\u592a\u5e08\u72ac";
                break;
            }
            case 27:
            {
                name = "\u6697\u9ed1\u6078\u54ed\u70ae\u7532";
                break;
            }
            case 28:
            {
                name = "\u5251\u58eb";
                break;
            }
            case 29:
            {
                name = "\u5927\u8783\u87f9";
                break;
            }
            case 30:
            {
                name = "\u96f7\u7535";
                break;
            }
            case 32:
            {
                name = "\u6697\u9ed1\u5927\u7329\u7329";
                break;
            }
            case 33:
            {
                name = "\u6078\u54ed\u70ae\u7532";
                break;
            }
            case 34:
            {
                name = "\u5de1\u903b\u9f9f";
                break;
            }
            case 38:
            {
                name = "\u98ce\u6247";
                break;
            }
            case 39:
            {
                name = "\u6eda\u77f3";
                break;
            }
            case 40:
            {
                name = "\u60ac\u6302\u4f20\u9001";
                break;
            }
            case 50:
            {
                name = "\u6389\u843d\u9053\u5177";
                break;
            }
            case 51:
            {
                name = "\u5b9d\u7bb1";
                break;
            }
            case 91:
            {
                name = "\u9b54\u7406\u6c99";
                break;
            }
            case 92:
            {
                name = "\u54b2\u591c";
                break;
            }
            case 93:
            {
                name = "\u827e\u7565\u7279";
                break;
            }
            case 96:
            {
                name = "\u5ba0\u7269";
                break;
            }
            case 99:
            {
                name = "\u5361\u65af\u5e15";
                break;
            }
            case 100:
            {
                name = "\u9b3c\u4e38\u00b7\u653b";
                break;
            }
            case 101:
            {
                name = "\u5f25\u864e\u00b7\u653b";
                break;
            }
            case 102:
            {
                name = "\u5f71\u79c0\u00b7\u653b";
                break;
            }
            case 103:
            {
                name = "\u5e7b\u955c\u00b7\u653b";
                break;
            }
            case 104:
            {
                name = "\u7075\u7f1a\u00b7\u653b";
                break;
            }
            case 105:
            {
                name = "\u4e09\u65e5\u6708\u00b7\u653b";
                break;
            }
            case 106:
            {
                name = "\u9b54\u7406\u6c99\u7684\u626b\u628a";
                break;
            }
            case 107:
            {
                name = "\u6843\u8776\u00b7\u5fa1";
                break;
            }
            case 108:
            {
                name = "\u53f6\u60ac\u00b7\u5fa1";
                break;
            }
            case 109:
            {
                name = "\u9ed1\u6f06\u00b7\u5fa1";
                break;
            }
            case 110:
            {
                name = "\u71d5\u5c3e\u00b7\u5fa1";
                break;
            }
            case 111:
            {
                name = "\u8d64\u9cde\u00b7\u5fa1";
                break;
            }
            case 112:
            {
                name = "\u7384\u6b66\u00b7\u5fa1";
                break;
            }
            case 113:
            {
                name = "\u6d41\u4e91\u00b7\u8f85";
                break;
            }
            case 114:
            {
                name = "\u82b1\u51a2\u00b7\u8f85";
                break;
            }
            case 115:
            {
                name = "\u4e9a\u7a7a\u00b7\u8f85";
                break;
            }
            case 116:
            {
                name = "\u7075\u5fa1\u00b7\u8f85";
                break;
            }
            case 117:
            {
                name = "\u6563\u534e\u00b7\u8f85";
                break;
            }
            case 118:
            {
                name = "\u535a\u4e3d\u00b7\u8f85";
                break;
            }
            case 124:
            {
                name = "\u6838\u78c1\u6fc0\u5149\u67aa";
                break;
            }
            case 125:
            {
                name = "\u53cd\u91cd\u529b\u70ae";
                break;
            }
            case 126:
            {
                name = "\u706b\u5203";
                break;
            }
            case 127:
            {
                name = "\u7206\u708e\u706b\u5203";
                break;
            }
            case 128:
            {
                name = "\u8840\u888b";
                break;
            }
            case 129:
            {
                name = "\u9171\u725b\u8089";
                break;
            }
            case 130:
            {
                name = "\u6025\u6551\u7bb1";
                break;
            }
            case 131:
            {
                name = "\u80fd\u91cf\u888b";
                break;
            }
            case 132:
            {
                name = "\u4e00\u5e74\u7075\u829d";
                break;
            }
            case 133:
            {
                name = "\u80fd\u91cf\u7bb1";
                break;
            }
            case 134:
            {
                name = "\u9ec4\u8272\u9b54\u6676\u77f3";
                break;
            }
            case 136:
            {
                name = "\u7ea2\u8272\u78c1\u9707\u5668";
                break;
            }
            case 137:
            {
                name = "\u9ec4\u8272\u78c1\u9707\u5668";
                break;
            }
            case 138:
            {
                name = "\u7c92\u5b50\u6838\u78c1\u5668";
                break;
            }
            case 139:
            {
                name = "\u53cd\u6838\u78c1\u88c5\u7f6e";
                break;
            }
            case 140:
            {
                name = "\u53d1\u751f\u5668";
                break;
            }
            case 141:
            {
                name = "\u5bf9\u6d41\u5668";
                break;
            }
            case 142:
            {
                name = "\u7535\u78c1\u5668";
                break;
            }
            case 143:
            {
                name = "\u672a\u77e5\u4e09\u89d2";
                break;
            }
            case 144:
            {
                name = "\u5408\u6210\u5370\u7ae0";
                break;
            }
            case 145:
            {
                name = "\u9ec4\u8272\u5b9d\u7bb1";
                break;
            }
            case 146:
            {
                name = "\u7ea2\u8272\u5b9d\u7bb1";
                break;
            }
            case 147:
            {
                name = "\u8ff7\u4e4b\u751f\u547d\u5242";
                break;
            }
            case 148:
            {
                name = "\u8ff7\u4e4b\u80fd\u91cf\u5242";
                break;
            }
            case 149:
            {
                name = "\u592a\u6781\u7403";
                break;
            }
            case 150:
            {
                name = "\u7075\u5200";
                break;
            }
            case 151:
            {
                name = "\u9b54\u529b\u626b\u628a";
                break;
            }
            case 152:
            {
                name = "\u6708\u4e4b\u77f3";
                break;
            }
            case 153:
            {
                name = "\u84dd\u8272\u94a5\u5319";
                break;
            }
            case 154:
            {
                name = "\u5b9d\u7bb1\u94a5\u5319";
                break;
            }
            case 156:
            {
                name = "\u4e07\u7528\u5706\u73af";
                break;
            }
            case 157:
            {
                name = "\u6c34\u6676\u6212";
                break;
            }
            case 159:
            {
                name = "\u9759\u6b62\u7f57\u76d8";
                break;
            }
            case 160:
            {
                name = "\u87ba\u65cb\u6c14\u56ca";
                break;
            }
            case 161:
            {
                name = "\u6c14\u52a8\u88c5\u7f6e";
                break;
            }
            case 163:
            {
                name = "\u7ea2\u8272\u9b54\u6676\u77f3";
                break;
            }
            case 165:
            {
                name = "\u78c1\u66b4\u87ba\u4e1d";
                break;
            }
            case 169:
            {
                name = "\u77e5\u8bc6\u4e4b\u5319";
                break;
            }
            case 170:
            {
                name = "\u65f6\u95f4\u4e4b\u5319";
                break;
            }
            case 171:
            {
                name = "\u5e7b\u5883\u4e4b\u5319";
                break;
            }
            case 172:
            {
                name = "\u5bd2\u96e8\u51b0\u5203";
                break;
            }
            case 173:
            {
                name = "\u5343\u9e1f\u96f7\u5203";
                break;
            }
            case 174:
            {
                name = "\u6781\u5149\u5251";
                break;
            }
            case 175:
            {
                name = "\u51b0\u5203";
                break;
            }
            case 176:
            {
                name = "\u96f7\u5203";
                break;
            }
            case 177:
            {
                name = "\u9b54\u91cc\u6c99\u7684\u626b\u5e1a";
                break;
            }
            case 178:
            {
                name = "\u6838\u78c1\u6fc0\u5149\u67aa";
                break;
            }
            case 179:
            {
                name = "\u6838\u78c1\u6fc0\u5149\u67aa";
                break;
            }
            case 180:
            {
                name = "\u6838\u78c1\u6fc0\u5149\u67aa";
                break;
            }
            case 181:
            {
                name = "\u53cd\u91cd\u529b\u70ae";
                break;
            }
            case 182:
            {
                name = "\u53cd\u91cd\u529b\u70ae";
                break;
            }
            case 183:
            {
                name = "\u53cd\u91cd\u529b\u70ae";
                break;
            }
            case 184:
            {
                name = "\u84dd\u8272\u9b54\u6676\u77f3";
                break;
            }
            case 185:
            {
                name = "\u84dd\u8272\u5b9d\u7bb1";
                break;
            }
        }
        return name;
    }

    /**
     * Adds the gain to GameStats.exp and arms the message display: hasNewMessage with messageIndex
     * 0 and messageTimer 50. spendEnergy sets the same flags with 56 when energy is short.
     */
    public static void addExp(final int lastGainAmount)
    {
        GameUtil.lastGainAmount = lastGainAmount;
        GameStats.exp += lastGainAmount;
        GameUtil.hasNewMessage = true;
        GameUtil.messageIndex = 0;
        GameUtil.messageTimer = 50;
    }

    /**
     * A null item draws nothing.
     */
    public static void drawItemSlot(final Graphics graphics, final int x, final int y, final ItemData itemData, final int count, final Sprite[] digits)
    {
        if (itemData == null)
        {
            return;
        }
        graphics.setColor(16777215);
        // extraAttr is used directly as the iconDrawer action. Values of 139 and above skip the
        // icon but can still show a count.
        if (itemData.extraAttr < 139)
        {
            GameUtil.iconDrawer.setAction(itemData.extraAttr);
            GameUtil.iconDrawer.draw(graphics, x, y + 11);
        }
        // A single item shows no number. Larger stacks are drawn right-aligned so the last digit
        // ends at x + 7.
        if (count > 1)
        {
            drawNumber(graphics, digits, count, x + 7, y + 1, false);
        }
    }

    /**
     * Stores the mode and immediately refreshes the pet effect and the MobBrain phase for it.
     */
    public static void setActionMode(final byte newMode)
    {
        GameUtil.actionMode = newMode;
        refreshActionDisplay();
    }

    /**
     * For any mode other than -1, shows pet action mode + 2 and puts MobBrain into phase 2. The
     * phase timer is 220 in town stages (stageType 0 or 1) and 0 everywhere else.
     */
    public static void refreshActionDisplay()
    {
        if (GameUtil.actionMode != -1)
        {
            GameUtil.petEffect.setAction(GameUtil.actionMode + 2);
            if (isTownStage())
            {
                MobBrain.phaseTimer = 220;
            }
            else
            {
                MobBrain.phaseTimer = 0;
            }
            MobBrain.phase = 2;
        }
    }

    public static void printLine(final String text)
    {
        System.out.println(text);
    }

    /**
     * Throws for an index outside the lines loaded from /res/res.txt.
     */
    public static final String getResourceString(final int index)
    {
        return GameUtil.resourceStrings[index];
    }

    // reads one line of UTF-16 text; "\e" ends the file, "\n" is a line break, "//" starts a comment
    private static String readLine(final DataInputStream dataInputStream, final boolean[] endOfFile, final boolean keepComments)
    {
        // line stays null if the very first read fails. Otherwise it starts empty and grows one
        // character at a time.
        String line = null;
        try
        {
            line = "";
            final int n = 0;
            // lookahead holds a character already read after a backslash or slash that turned out
            // not to start an escape or comment. Setting readNext to false makes the next loop
            // pass use it instead of reading again.
            char lookahead = ' ';
            boolean readNext = true;
            char ch;
            do
            {
                if (readNext)
                {
                    ch = dataInputStream.readChar();
                }
                else
                {
                    ch = lookahead;
                    readNext = true;
                }
                // A backslash followed by e ends the whole file and returns the line so far. A
                // backslash followed by n adds a newline. Any other character keeps the backslash
                // and replays that character, so a backslash followed by x yields both characters.
                if (ch == '\\')
                {
                    switch (lookahead = dataInputStream.readChar())
                    {
                        case 'e':
                        {
                            endOfFile[0] = true;
                            return line;
                        }
                        case 'n':
                        {
                            line = new StringBuffer().append(line).append('\n').toString();
                            readNext = true;
                            break;
                        }
                        default:
                        {
                            line = new StringBuffer().append(line).append(ch).toString();
                            readNext = false;
                            break;
                        }
                    }
                }
                else if (ch == '/' && !keepComments)
                {
                    switch (lookahead = dataInputStream.readChar())
                    {
                        case '/':
                        {
                            try
                            {
                                while (dataInputStream.readChar() != '\r')
                                {
                                }
                                dataInputStream.readChar();
                                return line;
                            }
                            catch (Exception ex)
                            {
                                endOfFile[0] = true;
                                return line;
                            }
                        }
                        default:
                        {
                            line = new StringBuffer().append(line).append(ch).toString();
                            readNext = false;
                            break;
                        }
                    }
                }
                else if (ch != '\r')
                {
                    line = new StringBuffer().append(line).append(ch).toString();
                }
            }
            while (ch != '\r');
            // The character after '\r' is skipped without checking it, so lines are expected to
            // end in CR LF.
            dataInputStream.readChar();
            return line;
        }
        catch (Exception ex2)
        {
            endOfFile[0] = true;
            return line;
        }
    }

    /**
     * Collects every line of a UTF-16 resource with comments stripped. The line returned together
     * with the end flag is appended too, so the text before an e-escape becomes the final element.
     * An IOException keeps the lines gathered so far.
     */
    private static String[] loadResourceLines(final String path)
    {
        String[] lines = null;
        final DataInputStream dataInputStream = new DataInputStream(GameUtil.class.getResourceAsStream(path));
        try
        {
            // The first UTF-16 unit of the file is read and discarded before any line parsing.
            dataInputStream.readChar();
            final boolean[] endOfFile =
            {
                false
            };
            while (!endOfFile[0])
            {
                lines = appendString(lines, readLine(dataInputStream, endOfFile, false));
            }
            dataInputStream.close();
        }
        catch (IOException ex)
        {
        }
        return lines;
    }

    /**
     * Returns the next piece for wrapText, starting at pos. For an ASCII letter it gathers the run
     * of letters while the font width stays within maxWidth and returns the longest prefix that
     * fits. A word whose first letter already overflows yields an empty string. Any other
     * character, such as a space, digit or CJK character, comes back alone.
     */
    private static String takeFittingWord(final char[] chars, int pos, final int maxWidth, final Font font)
    {
        String word = "";
        if ((chars[pos] >= 'A' && chars[pos] <= 'Z') || (chars[pos] >= 'a' && chars[pos] <= 'z'))
        {
            while (true)
            {
                final String fitted = word;
                word = new StringBuffer().append(word).append(chars[pos]).toString();
                // fitted keeps the word as it was before this letter, so the word returned is the
                // longest one that still fits.
                if (font.stringWidth(word) > maxWidth)
                {
                    return fitted;
                }
                if (++pos >= chars.length)
                {
                    break;
                }
                if ((chars[pos] < 'A' || chars[pos] > 'Z') && (chars[pos] < 'a' || chars[pos] > 'z'))
                {
                    break;
                }
            }
        }
        else
        {
            word = new StringBuffer().append(word).append(chars[pos]).toString();
        }
        return word;
    }

    /**
     * Breaks text into lines no wider than maxWidth. With wordWrap each piece is a whole ASCII
     * word or a single other character; without it each piece is one character. A '\n' forces a
     * break. Returns null for null text.
     */
    public static String[] wrapText(final String text, final int maxWidth, final Font font, final boolean wordWrap)
    {
        if (text == null)
        {
            return null;
        }
        String[] lines = null;
        final char[] chars = text.toCharArray();
        String line = "";
        Object o = null;
        Object o2 = null;
        boolean done = false;
        int pos = 0;
        while (!done)
        {
            while (!done)
            {
                // A newline closes the current line. When it is the last character, wrapping ends
                // without adding an empty line, so "ab\n" yields just "ab".
                if (chars[pos] == '\n')
                {
                    if (++pos >= chars.length)
                    {
                        done = true;
                        break;
                    }
                    break;
                }
                else
                {
                    String piece = null;
                    final String previous = line;
                    if (wordWrap)
                    {
                        // With wordWrap, a space at the very start of a new line is skipped, so a
                        // break at a space does not indent the next line.
                        if (chars[pos] == ' ' && previous.length() == 0)
                        {
                            if (++pos >= chars.length)
                            {
                                done = true;
                                break;
                            }
                            piece = takeFittingWord(chars, pos, maxWidth, font);
                        }
                        else
                        {
                            piece = takeFittingWord(chars, pos, maxWidth, font);
                        }
                    }
                    else
                    {
                        piece = new StringBuffer().append(chars[pos]).append("").toString();
                    }
                    line = new StringBuffer().append(line).append(piece).toString();
                    // A piece that would overflow rolls the line back and leaves pos on that
                    // piece, so it starts the next line. For example, if maxWidth fits five
                    // letters but not "ab cdefg", the result is "ab " then "cdefg".
                    if (font.stringWidth(line) > maxWidth)
                    {
                        line = previous;
                        break;
                    }
                    // pos moves past the whole piece. When it reaches the end, the outer loop
                    // appends the last line and stops.
                    if ((pos += piece.length()) >= chars.length)
                    {
                        done = true;
                    }
                }
            }
            lines = appendString(lines, line);
            line = "";
        }
        return lines;
    }

    /**
     * Returns a new array one longer, with line at the end. A null array gives a one-element
     * array. Every call copies all entries, so building n lines copies on the order of n squared
     * references.
     */
    public static String[] appendString(final String[] lines, final String line)
    {
        if (lines == null)
        {
            final String[] result = new String[1];
            result[0] = line;
            return result;
        }
        final String[] grown = new String[lines.length + 1];
        for (int i = 0; i < grown.length - 1; ++i)
        {
            grown[i] = lines[i];
        }
        grown[grown.length - 1] = line;
        return grown;
    }

    /**
     * With load true, returns record 1 of the named store, or null if the store is empty or an
     * error occurs. With load false, writes data as the single record and returns null. A null
     * data array with load false does nothing.
     */
    public static final byte[] saveRecordStore(final boolean load, final byte[] data, final String storeName)
    {
        byte[] record = null;
        if (data == null && !load)
        {
            return null;
        }
        // A save deletes the whole store first, so the write usually goes through addRecord into a
        // fresh store. setRecord is reached only if that delete failed and the old record remains.
        if (!load)
        {
            try
            {
                RecordStore.deleteRecordStore(storeName);
            }
            catch (Exception ex)
            {}
        }
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0)
            {
                if (!load)
                {
                    store.addRecord(data, 0, data.length);
                }
            }
            else if (load)
            {
                record = store.getRecord(1);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex2)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception ex3)
            {}
        }
        return record;
    }

    /**
     * Shifting left and then unsigned right by one clears the sign bit, giving 0 to 2147483647.
     * For example, -1 becomes 2147483647.
     */
    public static int nextRandomNonNegative()
    {
        return GameUtil.random.nextInt() << 1 >>> 1;
    }

    /**
     * The range is inclusive at both ends and needs max >= min. randomRange(0, 999) gives 0 to
     * 999, so a per-mille rate of 50 passes on rolls 0 to 49, about 5% of the time.
     */
    public static int randomRange(final int min, final int max)
    {
        return nextRandomNonNegative() % (max - min + 1) + min;
    }

    public static int absolute(final int value)
    {
        if (value < 0)
        {
            return -value;
        }
        return value;
    }

    /**
     * Only stages 2 and 75 get a frame sequence, and animState returns to 0 when one is set. Any
     * other stage leaves animFrames null.
     */
    public static void setAnimFrames(final int stage)
    {
        GameUtil.animFrames = null;
        switch (stage)
        {
            case 2:
            {
                GameUtil.animFrames = new int[]
                {
                    2, 4
                };
                GameUtil.animState = 0;
                break;
            }
            case 75:
            {
                GameUtil.animFrames = new int[]
                {
                    4, 3, 4, 1, 2
                };
                GameUtil.animState = 0;
                break;
            }
        }
    }

    /**
     * stageType 2 gives 15 and 75 gives 34. Every other stage type gives 0.
     */
    public static byte getStageCode()
    {
        int code = 0;
        switch (GameUtil.stageType)
        {
            case 2:
            {
                code = 15;
                break;
            }
            case 75:
            {
                code = 34;
                break;
            }
        }
        return (byte)code;
    }

    /**
     * Computes the floor of the square root one bit at a time, from bit 15 down. root << (i + 1)
     * is 2·root·bit and bit << i is bit², so trial equals (root + bit)². The bit is kept when that
     * square still fits. For example, 10 keeps bit 2 (square 4) and then bit 1 (square 9),
     * returning 3. Negative input returns 0.
     */
    public static int integerSqrt(final int value)
    {
        int root = 0;
        int square = 0;
        int bit = 32768;
        for (int i = 15; i >= 0; --i)
        {
            final int trial = square + (root << i + 1) + (bit << i);
            if (trial <= value)
            {
                root |= bit;
                square = trial;
            }
            bit >>= 1;
        }
        return root;
    }

    /**
     * Returns the sine of whole degrees on the 16384 = 1.0 scale. The angle is folded into 0 to
     * 360 and quadrant symmetry reads the 0..90 table. For example, 210 falls in the 180..270
     * branch and returns -sineTable[30] = -8192, that is -0.5. An exact 360, including -360 after
     * folding, reads sineTable[0].
     */
    public static final short sinFixed(int degrees)
    {
        if (degrees > 360)
        {
            degrees %= 360;
        }
        else if (degrees < 0)
        {
            degrees = 360 - (-degrees) % 360;
        }
        if (degrees < 180)
        {
            if (degrees < 90)
            {
                return GameUtil.sineTable[degrees];
            }
            return GameUtil.sineTable[180 - degrees];
        }
        else
        {
            if (degrees < 270)
            {
                return (short)(-GameUtil.sineTable[degrees - 180]);
            }
            return (short)(-GameUtil.sineTable[360 - degrees]);
        }
    }

    /**
     * Returns the cosine on the same scale, using the same folding, by reading the table at the
     * complementary angle. For example, 120 falls in the 90..180 branch and returns -sineTable[30]
     * = -8192.
     */
    public static final short cosFixed(int degrees)
    {
        if (degrees > 360)
        {
            degrees %= 360;
        }
        else if (degrees < 0)
        {
            degrees = 360 - (-degrees) % 360;
        }
        if (degrees < 180)
        {
            if (degrees < 90)
            {
                return GameUtil.sineTable[90 - degrees];
            }
            return (short)(-GameUtil.sineTable[degrees - 90]);
        }
        else
        {
            if (degrees < 270)
            {
                return (short)(-GameUtil.sineTable[270 - degrees]);
            }
            return GameUtil.sineTable[degrees - 270];
        }
    }

    /**
     * Draws the text four times in outlineColor, shifted one pixel left, right, up and down. It
     * then draws once in color on top, leaving a one-pixel border.
     */
    public static void drawOutlinedString(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color, final int outlineColor)
    {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    // converts to fixed point with 7 fractional bits
    public static int toFixed(final int value)
    {
        return value << 7;
    }

    /**
     * Returns the direction of (dx, dy) in whole degrees from 0 to 359, given the vector's length.
     * The sine |dy|/length is scaled so 16384 means 1.0. b picks a shift of 14 or 7, so with b
     * false dy must carry 7 more fraction bits than length to land on that scale. A length of zero
     * divides by zero.
     */
    public static final int computeAngle(final int length, final boolean b, final int dy, final int dx)
    {
        final int sine = (absolute(dy) << (b ? 14 : 7)) / length;
        int angle;
        // 16382 lies halfway between the table's last two entries and 143 halfway between its
        // first two, so these ends snap to 90 and 0 without a search.
        if (sine > 16382)
        {
            angle = 90;
        }
        else if (sine < 143)
        {
            angle = 0;
        }
        else
        {
            int hi = 90;
            int lo = 0;
            int mid = 45;
            // Seven halvings narrow lo..hi around the sine, and the nearer of sineTable[mid] and
            // sineTable[hi] picks the angle. For dx -3, dy 4, length 5 and b true: sine = 65536 /
            // 5 = 13107. The search ends with hi 54 and mid 53. 13107 is 23 above sineTable[53]
            // and 147 below sineTable[54], so the angle is 53.
            for (byte i = 0; i < 7; ++i)
            {
                if (sine > GameUtil.sineTable[mid])
                {
                    lo = mid;
                }
                else
                {
                    hi = mid;
                }
                mid = hi + lo >> 1;
            }
            if (GameUtil.sineTable[hi] - sine > sine - GameUtil.sineTable[mid])
            {
                angle = mid;
            }
            else
            {
                angle = hi;
            }
        }
        // Maps the first-quadrant angle onto the vector's quadrant. In the example dy >= 0 and dx
        // < 0, giving 180 - 53 = 127. Negative dy gives 180 + angle when dx < 0 and 360 - angle
        // otherwise.
        if (dy >= 0)
        {
            if (dx < 0)
            {
                return 180 - angle;
            }
            return angle;
        }
        else if (dx < 0)
        {
            return angle + 180;
        }
        else
        {
            return 360 - angle;
        }
    }

    /**
     * Makes two passes over units. The first counts live units (non-null with action not -1) that
     * are not static hazards and that handleSpecialUnit reports handled, and sizes visibleIndices.
     * The second writes their indices. Since handleSpecialUnit returns true only for type 99, only
     * such units qualify. visibleIndices stays null when none do.
     */
    public static void collectVisibleUnitsAndSort()
    {
        GameUtil.visibleIndices = null;
        byte count = 0;
        byte seen = 0;
        for (byte i = 0; i < GameUtil.units.length; ++i)
        {
            if (GameUtil.units[i] != null && GameUtil.units[i].action != -1)
            {
                if (!isStaticHazard(GameUtil.units[i]) && handleSpecialUnit(GameUtil.units[i], (byte)0))
                {
                    ++count;
                }
                ++seen;
            }
            // A unit counts toward unitCount even if it is filtered out, so the scan stops after
            // that many live units rather than at the end of the array.
            if (seen >= GameUtil.unitCount)
            {
                break;
            }
        }
        if (count > 0)
        {
            GameUtil.visibleIndices = new byte[count];
        }
        byte filled = 0;
        byte checked = 0;
        for (byte i = 0; i < GameUtil.units.length; ++i)
        {
            if (GameUtil.units[i] != null && GameUtil.units[i].action != -1)
            {
                // This pass must apply exactly the same test as the counting pass: the count sized
                // the array, and a unit that qualified only now would write past its end.
                if (!isStaticHazard(GameUtil.units[i]) && handleSpecialUnit(GameUtil.units[i], (byte)0))
                {
                    GameUtil.visibleIndices[filled] = i;
                    ++filled;
                }
                ++checked;
            }
            if (checked >= GameUtil.unitCount)
            {
                return;
            }
        }
    }

    /**
     * Reports whether a unit counts as handled, which makes applyAttack skip damage. Only type 99
     * can return true. With effects[0] set, it shows a kind-12 message and returns true at once.
     * Otherwise actions 17, 21, 22, 23 and 37 are handled and also show the message. Any other
     * action returns false.
     */
    public static boolean handleSpecialUnit(final Enemy2 unit, final byte facing)
    {
        boolean handled = false;
        if (unit.type == 99)
        {
            if (GameUtil.effects[0] != null)
            {
                showMessage((byte)12, unit.posX, unit.posY, 0, null);
                return true;
            }
            switch (unit.action)
            {
                case 17:
                case 21:
                case 22:
                case 23:
                {
                    break;
                }
                case 37:
                {
                    // Action 37 also turns and pushes the player away from the given facing.
                    // Facing 2 turns the player to 0 with knockbackSpeed -5; any other facing
                    // turns it to 2 with +5. Either way hitCount rises by one.
                    if (facing == 2)
                    {
                        GameUtil.player.facing = 0;
                        GameUtil.player.setTransform(GameUtil.player.facing);
                        GameUtil.player.knockbackSpeed = -5;
                    }
                    else
                    {
                        GameUtil.player.facing = 2;
                        GameUtil.player.setTransform(GameUtil.player.facing);
                        GameUtil.player.knockbackSpeed = 5;
                    }
                    ++GameUtil.player.hitCount;
                    break;
                }
                default:
                {
                    return handled;
                }
            }
            handled = true;
            showMessage((byte)12, unit.posX, unit.posY, 0, null);
        }
        return handled;
    }

    /**
     * Switches control between the player and a companion. When StagePlayScreen.stageLoaded is
     * true, a type-96 companion appears at the player's pixel position. The player enters state
     * 26, the flag is cleared, and focus and camera move to the companion.
     */
    private static void toggleCompanion()
    {
        if (StagePlayScreen.stageLoaded)
        {
            GameUtil.companion = new Enemy2(GameUtil.player.posX >> 7, GameUtil.player.posY >> 7, (short)96);
            GameUtil.player.setState((byte)26);
            StagePlayScreen.stageLoaded = false;
            GameUtil.focusUnit = GameUtil.companion;
            StagePlayScreen.centerCamera(GameUtil.companion);
        }
        else if (GameUtil.actionMode != 0)
        {
            GameUtil.companion = null;
            StagePlayScreen.stageLoaded = true;
            GameUtil.focusUnit = GameUtil.player;
            if (GameUtil.player.action != 5)
            {
                GameUtil.player.setState((byte)1);
            }
            StagePlayScreen.centerCamera(GameUtil.player);
        }
    }

    /**
     * Applies an item's effect and returns whether it was used up. A refusal returns false and
     * either asks the bag screen to close or shows a popup when the bag is full. Ids without a
     * case return true with no effect.
     */
    public static boolean useItem(final ItemData itemData)
    {
        boolean used = true;
        switch (itemData.itemId)
        {
            case 128:
            case 129:
            case 130:
            {
                // Stage type 76 refuses items 128 to 130 and 131 to 133. Items 147 and 148, which
                // have their own cases below, work there.
                if (GameUtil.stageType == 76)
                {
                    showMessage((byte)11, 0, 0, 0, "\u6b64\u5730\u4e0d\u80fd\u4f7f\u7528\u666e\u901a\u8865\u7ed9\u54c1");
                    used = false;
                    GameUtil.bagScreen.exitRequested = true;
                    break;
                }
                // Health rises by itemCount and is capped at maxHealth. For example, health 90 of
                // 100 with itemCount 30 ends at 100. At full health the item is refused with a
                // message instead.
                if (GameUtil.player.health != GameUtil.player.maxHealth)
                {
                    GameUtil.player.health += itemData.itemCount;
                    if (GameUtil.player.health > GameUtil.player.maxHealth)
                    {
                        GameUtil.player.health = GameUtil.player.maxHealth;
                    }
                    showMessage((byte)13, GameUtil.player.posX, GameUtil.player.posY, 0, new StringBuffer().append("\u81ea\u52a8\u4f7f\u7528").append(getItemName(itemData.itemId)).toString());
                    break;
                }
                showMessage((byte)8, GameUtil.player.posX, GameUtil.player.posY, 0, "\u751f\u547d\u5df2\u6ee1");
                used = false;
                GameUtil.bagScreen.exitRequested = true;
                break;
            }
            case 131:
            case 132:
            case 133:
            {
                if (GameUtil.stageType == 76)
                {
                    showMessage((byte)11, 0, 0, 0, "\u6b64\u5730\u4e0d\u80fd\u4f7f\u7528\u666e\u901a\u8865\u7ed9\u54c1");
                    used = false;
                    GameUtil.bagScreen.exitRequested = true;
                    break;
                }
                // Same rule for energy: raised by itemCount and capped at maxEnergy, or refused
                // when energy is already full.
                if (GameUtil.player.energy != GameUtil.player.maxEnergy)
                {
                    GameUtil.player.energy += itemData.itemCount;
                    if (GameUtil.player.energy > GameUtil.player.maxEnergy)
                    {
                        GameUtil.player.energy = GameUtil.player.maxEnergy;
                    }
                    showMessage((byte)13, GameUtil.player.posX, GameUtil.player.posY, 0, new StringBuffer().append("\u81ea\u52a8\u4f7f\u7528").append(getItemName(itemData.itemId)).toString());
                    break;
                }
                showMessage((byte)8, GameUtil.player.posX, GameUtil.player.posY, 0, "\u80fd\u91cf\u5df2\u6ee1");
                used = false;
                GameUtil.bagScreen.exitRequested = true;
                break;
            }
            case 160:
            {
                // Items 160, 161 and 165 raise base strength, stamina or agility by itemCount.
                // recalcStats then applies the change to the player at once.
                GameStats.baseStrength += itemData.itemCount;
                showMessage((byte)13, GameUtil.player.posX, GameUtil.player.posY, 0, "\u653b\u51fb\u548c\u66b4\u51fb\u63d0\u5347");
                GameStats.recalcStats(GameUtil.player);
                break;
            }
            case 161:
            {
                GameStats.baseStamina += itemData.itemCount;
                showMessage((byte)13, GameUtil.player.posX, GameUtil.player.posY, 0, "\u751f\u547d\u548c\u9632\u5fa1\u63d0\u5347");
                GameStats.recalcStats(GameUtil.player);
                break;
            }
            case 165:
            {
                GameStats.baseAgility += itemData.itemCount;
                showMessage((byte)13, GameUtil.player.posX, GameUtil.player.posY, 0, "\u95ea\u907f\u548c\u547d\u4e2d\u63d0\u5347");
                GameStats.recalcStats(GameUtil.player);
                break;
            }
            case 147:
            {
                if (GameUtil.player.health != GameUtil.player.maxHealth)
                {
                    GameUtil.player.health += itemData.itemCount;
                    if (GameUtil.player.health > GameUtil.player.maxHealth)
                    {
                        GameUtil.player.health = GameUtil.player.maxHealth;
                    }
                    showMessage((byte)13, GameUtil.player.posX, GameUtil.player.posY, 0, new StringBuffer().append("\u81ea\u52a8\u4f7f\u7528").append(getItemName(itemData.itemId)).toString());
                    break;
                }
                showMessage((byte)8, GameUtil.player.posX, GameUtil.player.posY, 0, "\u751f\u547d\u5df2\u6ee1");
                used = false;
                GameUtil.bagScreen.exitRequested = true;
                break;
            }
            case 148:
            {
                if (GameUtil.player.energy != GameUtil.player.maxEnergy)
                {
                    GameUtil.player.energy += itemData.itemCount;
                    if (GameUtil.player.energy > GameUtil.player.maxEnergy)
                    {
                        GameUtil.player.energy = GameUtil.player.maxEnergy;
                    }
                    showMessage((byte)13, GameUtil.player.posX, GameUtil.player.posY, 0, new StringBuffer().append("\u81ea\u52a8\u4f7f\u7528").append(getItemName(itemData.itemId)).toString());
                    break;
                }
                showMessage((byte)8, GameUtil.player.posX, GameUtil.player.posY, 0, "\u80fd\u91cf\u5df2\u6ee1");
                used = false;
                GameUtil.bagScreen.exitRequested = true;
                break;
            }
            case 185:
            {
                // Items 185, 145 and 146 open into their itemIds. Nothing is added unless the main
                // grid has room for all of them. Each added id is also marked as owned in the bag
                // script.
                if (GameUtil.bagScreen.mainGrid.canAddItems(itemData.itemIds))
                {
                    for (int i = 0; i < itemData.itemIds.length; ++i)
                    {
                        GameUtil.bagScreen.mainGrid.add(new ItemData(itemData.itemIds[i]));
                        GameUtil.bagScreen.script.markOwned(itemData.itemIds[i]);
                    }
                    break;
                }
                used = false;
                GameUtil.bagScreen.showPopup("\u60a8\u7684\u80cc\u5305\u680f\u4f4d\u4e0d\u591f");
                break;
            }
            case 145:
            {
                if (GameUtil.bagScreen.mainGrid.canAddItems(itemData.itemIds))
                {
                    for (int j = 0; j < itemData.itemIds.length; ++j)
                    {
                        GameUtil.bagScreen.mainGrid.add(new ItemData(itemData.itemIds[j]));
                        GameUtil.bagScreen.script.markOwned(itemData.itemIds[j]);
                    }
                    break;
                }
                used = false;
                GameUtil.bagScreen.showPopup("\u60a8\u7684\u80cc\u5305\u680f\u4f4d\u4e0d\u591f");
                break;
            }
            case 146:
            {
                if (GameUtil.bagScreen.mainGrid.canAddItems(itemData.itemIds))
                {
                    for (int k = 0; k < itemData.itemIds.length; ++k)
                    {
                        GameUtil.bagScreen.mainGrid.add(new ItemData(itemData.itemIds[k]));
                        GameUtil.bagScreen.script.markOwned(itemData.itemIds[k]);
                    }
                    break;
                }
                used = false;
                GameUtil.bagScreen.showPopup("\u60a8\u7684\u80cc\u5305\u680f\u4f4d\u4e0d\u591f");
                break;
            }
            case 152:
            {
                // Item 152 is refused on stage types 99, 76, 9, 14, 34 and 39.
                if (GameUtil.stageType == 99 || GameUtil.stageType == 76 || GameUtil.stageType == 9 || GameUtil.stageType == 14 || GameUtil.stageType == 34 || GameUtil.stageType == 39)
                {
                    used = false;
                    GameUtil.bagScreen.exitRequested = true;
                    showMessage((byte)11, 0, 0, 0, "\u6b64\u5730\u4e0d\u80fd\u4f7f\u7528\u5b88\u62a4\u6c34\u6676");
                    break;
                }
                // Otherwise the player leaves for stage type 99 and the bag closes. If gear slot 0
                // is filled, its guardPower is halved with truncation, for example 41 becomes 20.
                GameUtil.lastStageType = 99;
                GameUtil.leavingStage = true;
                GameUtil.bagScreen.exitRequested = true;
                if (GameUtil.bagScreen.getGearItem(0) != null)
                {
                    GameUtil.bagScreen.getGearItem(0).stats.guardPower = (GameUtil.bagScreen.getGearItem(0).stats.guardPower >> 1);
                    break;
                }
                break;
            }
        }
        return used;
    }

    /**
     * Types 35 to 40 are static hazards. applyAttack resolves them by matching weapon type instead
     * of damage, and collectVisibleUnitsAndSort leaves them out.
     */
    public static boolean isStaticHazard(final Enemy2 unit)
    {
        boolean hazard = false;
        switch (unit.type)
        {
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            {
                hazard = true;
                break;
            }
        }
        return hazard;
    }

    /**
     * Charges cost against the player's energy and returns whether it was charged. Town stages
     * return true without charging anything.
     */
    public static boolean spendEnergy(final int cost)
    {
        if (isTownStage())
        {
            return true;
        }
        boolean spent = false;
        // Both comparisons are strict, so a cost equal to the remaining energy or to maxEnergy is
        // refused. A refusal arms the low-energy message with timer 56.
        if (cost < GameUtil.player.maxEnergy)
        {
            if (cost < GameUtil.player.energy)
            {
                GameUtil.player.energy -= cost;
                spent = true;
            }
            else
            {
                GameUtil.hasNewMessage = true;
                GameUtil.messageIndex = 0;
                GameUtil.messageTimer = 56;
            }
        }
        else
        {
            GameUtil.hasNewMessage = true;
            GameUtil.messageIndex = 0;
            GameUtil.messageTimer = 56;
        }
        // auto-use energy items while below the threshold
        for (int percent = 100 * GameUtil.player.energy / GameUtil.player.maxEnergy; percent < GameUtil.energyThreshold; percent = 100 * GameUtil.player.energy / GameUtil.player.maxEnergy)
        {
            boolean consumed = false;
            // Outside stage 76, each round consumes the first id from bagItemIds still in the bag.
            // On stage 76 only item 148 is tried. The percent is recomputed after each consume,
            // and the loop stops once nothing was consumed. For example, energy 80 of 200 is 40%,
            // which is below the default threshold of 50.
            if (GameUtil.stageType != 76)
            {
                for (int i = 0; i < GameUtil.bagItemIds.length; ++i)
                {
                    if (GameUtil.bagScreen.mainGrid.countOf(GameUtil.bagItemIds[i]) > 0)
                    {
                        GameUtil.bagScreen.mainGrid.consume(GameUtil.bagItemIds[i]);
                        consumed = true;
                        break;
                    }
                }
            }
            else if (GameUtil.bagScreen.mainGrid.countOf((short)148) > 0)
            {
                GameUtil.bagScreen.mainGrid.consume((short)148);
                consumed = true;
            }
            if (!consumed)
            {
                break;
            }
        }
        return spent;
    }

    /**
     * Resolves one hit of minion on target and returns true only when the target dies. Static
     * hazards die only to a matching minion type. Other targets go through defense, per-type
     * scaling, hit and critical rolls, and stagger. The hit then ends in either the player's
     * automatic healing or the combo count.
     */
    public static boolean applyAttack(final Enemy2 target, int damage, final Minion minion)
    {
        boolean killed = false;
        boolean hit = false;
        boolean critical = false;
        if (isStaticHazard(target))
        {
            switch (target.type)
            {
                // Hazard 35 dies only to minion type 25, 36 only to type 30, and 38 only to type
                // 27. 37 and 39 cannot be destroyed here, and type 40 has no case, so nothing
                // happens to it. A non-matching hit shows a kind-12 message, placed 24 px right
                // and 48 px up for 35 to 37.
                case 35:
                {
                    if (minion.type == 25)
                    {
                        killed = true;
                        target.health = 0;
                        target.setState((byte) -1);
                        target.hitCount = 0;
                        break;
                    }
                    showMessage((byte) 12, target.posX + toFixed(24), target.posY - toFixed(48), 0, null);
                    break;
                }
                case 36:
                {
                    if (minion.type == 30)
                    {
                        killed = true;
                        target.health = 0;
                        target.setState((byte) -1);
                        target.hitCount = 0;
                        break;
                    }
                    showMessage((byte) 12, target.posX + toFixed(24), target.posY - toFixed(48), 0, null);
                    break;
                }
                case 37:
                {
                    showMessage((byte)12, target.posX + toFixed(24), target.posY - toFixed(48), 0, null);
                    break;
                }
                case 38:
                {
                    if (minion.type == 27)
                    {
                        killed = true;
                        target.health = 0;
                        target.setState((byte) -1);
                        target.hitCount = 0;
                        break;
                    }
                    showMessage((byte) 12, target.posX, target.posY, 0, null);
                    break;
                }
                case 39:
                {
                    showMessage((byte)12, target.posX, target.posY, 0, null);
                    break;
                }
            }
        }
        else if ((target.action != 7 || minion.solid) && !handleSpecialUnit(target, minion.facing))
        {
            // Any hit that gets this far restarts the target's pursuit timer. It also sets aiMode
            // 1 for every target type except 34.
            target.pursuitTimer = target.pursuitTime;
            if (target.type != 34)
            {
                target.aiMode = 1;
            }
            if (!minion.ignoresDefense)
            {
                damage -= target.defense;
            }
            // Per-type divisors are applied after defense, with integer truncation, so 47 damage
            // from type 6 becomes 9. Type 54 divides by 15 when the source is type 99 and by 10
            // otherwise. Type 56 divides by 6 only for a type-99 source. Types 61 and 57 divide by
            // 10 either way.
            switch (minion.type)
            {
                case 6:
                case 40:
                {
                    damage /= 5;
                    break;
                }
                case 52:
                {
                    damage /= 10;
                    break;
                }
                case 1:
                case 2:
                case 49:
                {
                    damage /= 2;
                    break;
                }
                case 63:
                {
                    damage /= 2;
                    break;
                }
                case 54:
                {
                    damage = ((minion.source.type == 99) ? (damage / 15) : (damage / 10));
                    break;
                }
                case 61:
                {
                    damage = ((minion.source.type == 99) ? (damage / 10) : (damage / 10));
                    break;
                }
                case 56:
                {
                    if (minion.source.type == 99)
                    {
                        damage /= 6;
                    }
                    break;
                }
                case 57:
                {
                    damage = ((minion.source.type == 99) ? (damage / 10) : (damage / 10));
                    break;
                }
                case 62:
                {
                    damage /= 2;
                    break;
                }
                case 53:
                case 55:
                case 59:
                {
                    damage /= 5;
                    break;
                }
                case 60:
                {
                    damage /= 8;
                    break;
                }
            }
            // alwaysHits skips the accuracy roll but still rolls for a critical. A critical
            // doubles damage and requests pending choice 6.
            if (minion.alwaysHits)
            {
                hit = true;
                if (randomRange(0, 999) < minion.critRate)
                {
                    critical = true;
                    damage <<= 1;
                    setPendingChoice(6);
                }
            }
            else
            {
                // Hit chance is accuracy minus the target's killCount, clamped to 0..950 per
                // mille, so at least a 5% miss chance remains. For example, 800 against 100 gives
                // 700, a hit on rolls 0 to 699. A miss shows a kind-3 message.
                int hitChance = minion.accuracy - target.killCount;
                if (hitChance > 950)
                {
                    hitChance = 950;
                }
                else if (hitChance < 0)
                {
                    hitChance = 0;
                }
                if (randomRange(0, 999) < hitChance)
                {
                    hit = true;
                    if (randomRange(0, 999) < minion.critRate)
                    {
                        critical = true;
                        damage <<= 1;
                        setPendingChoice(6);
                    }
                }
                else
                {
                    showMessage((byte)3, target.posX, target.posY, 0, null);
                }
            }
            if (hit)
            {
                // The first hit records the minion's spriteKind in dropChance on both source and
                // target when it is still 0. On the target, that value later reduces knockback.
                if (minion.source.dropChance == 0)
                {
                    minion.source.dropChance = minion.spriteKind;
                }
                if (target.dropChance == 0)
                {
                    target.dropChance = minion.spriteKind;
                }
                target.isFlipped = false;
                // Damage is raised to 1 when defense or division brought it to 0 or below, so
                // every landed hit removes at least one point of health.
                if (damage <= 0)
                {
                    damage = 1;
                }
                // Type 2 from sources of type 4 or 5, and every type-5 minion, also request
                // pending choice 8. All paths subtract the damage.
                switch (minion.type)
                {
                    case 1:
                    {
                        target.health -= damage;
                        break;
                    }
                    case 2:
                    {
                        switch (minion.source.type)
                        {
                            case 4:
                            case 5:
                            {
                                setPendingChoice(8);
                                break;
                            }
                        }
                        target.health -= damage;
                        break;
                    }
                    case 5:
                    {
                        setPendingChoice(8);
                        // falls through
                    }
                    default:
                    {
                        target.health -= damage;
                        break;
                    }
                }
                if (critical)
                {
                    showMessage((byte)1, target.posX, target.posY, damage, null);
                }
                else
                {
                    showMessage((byte)0, target.posX, target.posY, damage, null);
                }
                target.isFlashing = true;
                target.healthBarTimer = 10;
                // Stagger happens only when hitStun exceeds the target's killScore. The target
                // turns to face against the minion's facing unless the minion type is 11 or 12.
                if (minion.hitStun > target.killScore)
                {
                    switch (minion.type)
                    {
                        case 11:
                        case 12:
                        {
                            break;
                        }
                        default:
                        {
                            if (minion.facing == 2)
                            {
                                target.facing = 0;
                                break;
                            }
                            target.facing = 2;
                            break;
                        }
                    }
                    target.knockbackSpeed = 0;
                    target.spawnDelay = 0;
                    // A negative launch puts the target into the dying state with jumpDelay 1 and
                    // no vertical speed, and skips the launch floor below.
                    if (minion.launch < 0)
                    {
                        target.isDying = true;
                        target.jumpDelay = 1;
                        target.velY = 0;
                    }
                    else
                    {
                        // Collidable minions apply their knockback and launch as given. Others
                        // reduce knockback by the target's dropChance with a floor of -3, and
                        // reduce launch by respawnTimer. Launch is then raised to at least 6.
                        if (minion.collidable)
                        {
                            target.knockbackSpeed = (byte)minion.knockback;
                            target.spawnDelay = (byte)minion.launch;
                        }
                        else
                        {
                            if (minion.knockback != 0)
                            {
                                target.knockbackSpeed = (byte)(minion.knockback - target.dropChance);
                                if (target.knockbackSpeed < -3)
                                {
                                    target.knockbackSpeed = -3;
                                }
                            }
                            target.spawnDelay = (byte)(minion.launch - target.respawnTimer);
                        }
                        if (target.spawnDelay < 6)
                        {
                            target.spawnDelay = 6;
                        }
                    }
                    // Facing 2 mirrors the knockback, and the result is clamped to ±23. For
                    // example, knockback 10 minus dropChance 3 gives 7, which facing 2 turns into
                    // -7.
                    if (minion.facing == 2)
                    {
                        target.knockbackSpeed = (byte)(-target.knockbackSpeed);
                    }
                    if (target.knockbackSpeed > 23)
                    {
                        target.knockbackSpeed = 23;
                    }
                    else if (target.knockbackSpeed < -23)
                    {
                        target.knockbackSpeed = -23;
                    }
                    // Flying targets always get state 5. Grounded targets get state 4 with
                    // behaviorTimer 3 from stationary minions, state 6 with upward speed from
                    // flying minions, and state 5 otherwise. Airborne targets already in action 6
                    // only receive the new upward speed. Other airborne targets go to state 4, 6
                    // or 8.
                    if (!target.isFlying)
                    {
                        if (target.isAirborne)
                        {
                            if (target.action != 6)
                            {
                                if (minion.stationary)
                                {
                                    target.behaviorTimer = 3;
                                    target.velY = 0;
                                    target.setState((byte)4);
                                }
                                else if (minion.flying)
                                {
                                    target.setState((byte)6);
                                    // Upward speed is the launch in fixed point. A launch of 6
                                    // gives velY -768.
                                    target.velY = -toFixed(target.spawnDelay);
                                }
                                else
                                {
                                    target.velY = 0;
                                    target.setState((byte)8);
                                }
                            }
                            else
                            {
                                target.velY = -toFixed(target.spawnDelay);
                            }
                        }
                        else if (minion.stationary)
                        {
                            target.behaviorTimer = 3;
                            target.setState((byte)4);
                        }
                        else if (minion.flying)
                        {
                            target.setState((byte)6);
                            target.velY = -toFixed(target.spawnDelay);
                        }
                        else
                        {
                            target.setState((byte)5);
                        }
                    }
                    else
                    {
                        target.setState((byte)5);
                    }
                    // collisions starts at hitStun, and reduceCooldown counts it back down to
                    // killScore.
                    target.collisions = minion.hitStun;
                }
                else
                {
                    // A hit too weak to stagger clears any knockback and launch values left from
                    // earlier.
                    target.knockbackSpeed = 0;
                    target.spawnDelay = 0;
                }
                // A hit on a type-99 target hands control back from the companion when stageLoaded
                // is false, bumps turnTimer and resets waitFrames. Such a target is never reported
                // killed and adds nothing to the combo.
                if (target.type == 99)
                {
                    if (!StagePlayScreen.stageLoaded)
                    {
                        toggleCompanion();
                    }
                    ++GameUtil.turnTimer;
                    GameUtil.waitFrames = 0;
                    // auto-use healing items while below the threshold
                    int healthPercent = 100 * GameUtil.player.health / GameUtil.player.maxHealth;
                    boolean consumed;
                    do
                    {
                        if (healthPercent >= GameUtil.healthThreshold)
                        {
                            return killed;
                        }
                        // Outside stage 76 the first potionIds entry still in the bag is consumed;
                        // on stage 76 only item 147 is tried. After each consume the health
                        // percent is recomputed, and the loop ends once it reaches healthThreshold
                        // or nothing was consumed.
                        consumed = false;
                        if (GameUtil.stageType != 76)
                        {
                            for (int i = 0; i < GameUtil.potionIds.length; ++i)
                            {
                                if (GameUtil.bagScreen.mainGrid.countOf(GameUtil.potionIds[i]) > 0)
                                {
                                    GameUtil.bagScreen.mainGrid.consume(GameUtil.potionIds[i]);
                                    consumed = true;
                                    healthPercent = 100 * GameUtil.player.health / GameUtil.player.maxHealth;
                                    break;
                                }
                            }
                        }
                        else if (GameUtil.bagScreen.mainGrid.countOf((short)147) > 0)
                        {
                            GameUtil.bagScreen.mainGrid.consume((short)147);
                            consumed = true;
                            healthPercent = 100 * GameUtil.player.health / GameUtil.player.maxHealth;
                        }
                    }
                    while (consumed);
                    return killed;
                }
                // Every other target raises comboCount and resets comboIdleFrames. At 0 health or
                // below it is set to state -1 with health 0 and hitCount 0, and the method reports
                // the kill.
                ++GameUtil.comboCount;
                GameUtil.comboIdleFrames = 0;
                if (target.health <= 0)
                {
                    killed = true;
                    target.health = 0;
                    target.setState((byte) -1);
                    target.hitCount = 0;
                }
            }
        }
        return killed;
    }

    /**
     * Text wider than width scrolls as a marquee, clipped to the box. Text that fits is centered
     * (anchor 17 is HCENTER | TOP).
     */
    public static void drawScrollingText(final Graphics graphics, final String text, final int x, final int y, final int width, final int slot, final Font font, final int color)
    {
        graphics.setColor(color);
        final int stringWidth = font.stringWidth(text);
        if (stringWidth - width > 0)
        {
            graphics.setClip(x, y, width, font.getHeight());
            // Two copies are drawn: one at offset + 60 and one a full text width before it,
            // leaving a 60-pixel gap between them. The offset falls 2 pixels per call and wraps by
            // textWidth + 60 when negative, so the loop looks seamless.
            graphics.drawString(text, x + GameUtil.textScrollOffsets[slot] + 60, y, 20);
            graphics.drawString(text, x + GameUtil.textScrollOffsets[slot] - stringWidth, y, 20);
            // The clip returns to the whole 240x320 screen, not to whatever clip the caller had
            // set.
            graphics.setClip(0, 0, 240, 320);
            GameUtil.textScrollOffsets[slot] -= 2;
            if (GameUtil.textScrollOffsets[slot] < 0)
            {
                GameUtil.textScrollOffsets[slot] += stringWidth + 60;
            }
        }
        else
        {
            graphics.drawString(text, x + width / 2, y, 17);
        }
    }

    /**
     * Raises enhanceLevel by one and scales attack. Levels 9 and 10 add a fifth of attack: level 9
     * also doubles bonusDamage and level 10 doubles critRate. Every other level adds a tenth with
     * truncation, so 95 gains 9 and becomes 104.
     */
    public static void upgradeItem(final ItemData itemData)
    {
        ++itemData.stats.enhanceLevel;
        if (itemData.stats.enhanceLevel == 10)
        {
            itemData.stats.attack += itemData.stats.attack * 1 / 5;
            itemData.stats.critRate += itemData.stats.critRate;
        }
        else if (itemData.stats.enhanceLevel == 9)
        {
            itemData.stats.attack += itemData.stats.attack * 1 / 5;
            itemData.stats.bonusDamage += itemData.stats.bonusDamage;
        }
        else
        {
            itemData.stats.attack += itemData.stats.attack / 10;
        }
        // prefixText is "+level name". statText keeps the stat summary alone, and description
        // becomes prefix plus summary. They are rebuilt in this order because description is first
        // the summary and then reused.
        itemData.prefixText = new StringBuffer().append("+").append(itemData.stats.enhanceLevel).append(" ").append(getItemName(itemData.itemId)).toString();
        itemData.description = new StringBuffer().append("\u653b\u51fb +").append(itemData.stats.attack).append(",\u8010\u4e45\uff1a").append(itemData.stats.durability).append(",\u66b4\u51fb +").append(itemData.stats.critRate).append(",\u653b\u51fb\u786c\u76f4 +").append(itemData.stats.hardAttack).append(",\u653b\u51fb\u51fb\u9000 +").append(itemData.stats.recoil).append(",\u653b\u51fb\u6d6e\u7a7a +").append(itemData.stats.airAttack).append(",\u9644\u52a0\u5c5e\u6027\uff1a").append(itemData.stats.extraAttr).toString();
        itemData.statText = itemData.description;
        itemData.description = new StringBuffer().append(itemData.prefixText).append(itemData.description).toString();
        // Achievement 6 unlocks at enhance level 5 and achievement 7 at level 10. Each is checked
        // against achievementDone first, because unlockAchievement itself does not check.
        if (!GameUtil.achievementDone[6] && itemData.stats.enhanceLevel >= 5)
        {
            unlockAchievement((byte)6);
        }
        if (!GameUtil.achievementDone[7] && itemData.stats.enhanceLevel >= 10)
        {
            unlockAchievement((byte)7);
        }
    }

    /**
     * Appends {x, y, w, h, spriteIndex} at spawnQueueACount and advances the count.
     */
    public static void addSpawnA(final int x, final int y, final int w, final int h, final int spriteIndex)
    {
        GameUtil.spawnQueueA[GameUtil.spawnQueueACount] = new int[]
        {
            x, y, w, h, spriteIndex
        };
        ++GameUtil.spawnQueueACount;
    }

    /**
     * Appends the same five-value entry to spawnQueueC at spawnQueueCCount and advances that
     * count.
     */
    public static void addSpawnB(final int x, final int y, final int w, final int h, final int spriteIndex)
    {
        GameUtil.spawnQueueC[GameUtil.spawnQueueCCount] = new int[]
        {
            x, y, w, h, spriteIndex
        };
        ++GameUtil.spawnQueueCCount;
    }

    /**
     * Puts a new unit in the first null slot from unitSearchStart on and moves the search start
     * just past it. If every slot from there on is taken, nothing is spawned and nothing is
     * reported.
     */
    public static void spawnUnit(final int x, final int y, final short type, final byte facing, final boolean flipped, final boolean liveSpawn, final int level, final int mapIndex)
    {
        for (int i = GameUtil.unitSearchStart; i < GameUtil.units.length; ++i)
        {
            if (GameUtil.units[i] == null)
            {
                GameUtil.units[i] = new Enemy2(x, y, type, facing, flipped, mapIndex, level);
                // A live spawn shows a kind-10 message at the fixed-point position and enters the
                // unit into the visible lists at once, without waiting for the next
                // collectVisibleUnits pass.
                if (liveSpawn)
                {
                    showMessage((byte)10, toFixed(x), toFixed(y), 0, null);
                    insertUnit(i);
                }
                GameUtil.unitSearchStart = i + 1;
                ++GameUtil.unitCount;
                // With mapIndex 0 or above, the map row records the slot index and a 1 flag,
                // linking the map entry to its unit.
                if (mapIndex >= 0)
                {
                    GameUtil.mapData[mapIndex][0] = (short)i;
                    GameUtil.mapData[mapIndex][1] = 1;
                    return;
                }
                return;
            }
        }
    }

    public static void spawnUnitAt(final int x, final int y, final short type, final byte facing, final boolean flipped, final boolean liveSpawn, final int level)
    {
        spawnUnit(x, y, type, facing, flipped, liveSpawn, level, -1);
    }

    /**
     * x and y are pixels and are stored on the object in fixed point. The slot search follows the
     * same first-free rule as spawnUnit.
     */
    public static void spawnObject(final int x, final int y, final short kind, final int[] params)
    {
        for (int i = GameUtil.objectSearchStart; i < GameUtil.objects.length; ++i)
        {
            if (GameUtil.objects[i] == null)
            {
                GameUtil.objects[i] = new Enemy(toFixed(x), toFixed(y), kind, params);
                GameUtil.objectSearchStart = i + 1;
                ++GameUtil.objectCount;
                return;
            }
        }
    }

    /**
     * Fetches the stage's script for scriptId through ScriptRunner.findScript and builds a kind-0
     * object that carries it.
     */
    public static void spawnObjectFromTable(final int x, final int y, final int scriptId, final int[] params)
    {
        final int[][] script = ScriptRunner.findScript(GameUtil.stageType, scriptId);
        for (int i = GameUtil.objectSearchStart; i < GameUtil.objects.length; ++i)
        {
            if (GameUtil.objects[i] == null)
            {
                GameUtil.objects[i] = new Enemy(toFixed(x), toFixed(y), (short)0, script, params);
                GameUtil.objectSearchStart = i + 1;
                ++GameUtil.objectCount;
                return;
            }
        }
    }

    public static void showMessage(final byte kind, final int x, final int y, final int value, final String text)
    {
        // The search start is clamped to the last index, so even a start past the end still checks
        // slot 99. When every slot from the start on is taken, the message is dropped.
        if (GameUtil.messageSearchStart > GameUtil.messages.length - 1)
        {
            GameUtil.messageSearchStart = GameUtil.messages.length - 1;
        }
        for (int i = GameUtil.messageSearchStart; i < GameUtil.messages.length; ++i)
        {
            if (GameUtil.messages[i] == null)
            {
                GameUtil.messages[i] = new Particle(kind, x, y, value, text);
                GameUtil.messageSearchStart = i + 1;
                ++GameUtil.messageCount;
                return;
            }
        }
    }

    /**
     * Also lists the new projectile in slot list A or B according to its hidden flag, before
     * moving the search start.
     */
    public static void addProjectile(final int x, final int y, final byte kind, final int speed, final int angle, final byte direction, final int gravity, final Enemy2 source)
    {
        for (int i = GameUtil.projectileSearchStart; i < GameUtil.projectiles.length; ++i)
        {
            if (GameUtil.projectiles[i] == null)
            {
                GameUtil.projectiles[i] = new Minion(x, y, kind, speed, angle, direction, gravity, source);
                registerProjectileSlot(i);
                GameUtil.projectileSearchStart = i + 1;
                ++GameUtil.projectileCount;
                return;
            }
        }
    }

    public static void addProjectileFromData(final byte kind, final int[] mask, final Enemy2 source, final byte direction)
    {
        for (int i = GameUtil.projectileSearchStart; i < GameUtil.projectiles.length; ++i)
        {
            if (GameUtil.projectiles[i] == null)
            {
                GameUtil.projectiles[i] = new Minion(kind, mask, source, direction);
                registerProjectileSlot(i);
                GameUtil.projectileSearchStart = i + 1;
                ++GameUtil.projectileCount;
                return;
            }
        }
    }

    /**
     * Marks every entry of both index lists free. projectileCountA and projectileCountB are not
     * changed here.
     */
    public static void clearProjectileSlots()
    {
        for (int i = 0; i < GameUtil.projectileSlotsA.length; ++i)
        {
            GameUtil.projectileSlotsA[i] = -1;
        }
        for (int j = 0; j < GameUtil.projectileSlotsB.length; ++j)
        {
            GameUtil.projectileSlotsB[j] = -1;
        }
    }

    /**
     * Stores index in the first -1 entry of list A when the projectile is hidden, and of list B
     * otherwise, counting it there.
     */
    private static void registerProjectileSlot(final int index)
    {
        if (GameUtil.projectiles[index].hidden)
        {
            for (int i = 0; i < GameUtil.projectileSlotsA.length; ++i)
            {
                if (GameUtil.projectileSlotsA[i] < 0)
                {
                    GameUtil.projectileSlotsA[i] = (short)index;
                    ++GameUtil.projectileCountA;
                    break;
                }
            }
        }
        else
        {
            for (int j = 0; j < GameUtil.projectileSlotsB.length; ++j)
            {
                if (GameUtil.projectileSlotsB[j] < 0)
                {
                    GameUtil.projectileSlotsB[j] = (short)index;
                    ++GameUtil.projectileCountB;
                    break;
                }
            }
        }
    }

    /**
     * Must run while projectiles[index] is still set, because its hidden flag decides which list
     * is searched. Returns false when the index is not in that list.
     */
    public static boolean releaseProjectileSlot(final int index)
    {
        if (GameUtil.projectiles[index].hidden)
        {
            for (int i = 0; i < GameUtil.projectileSlotsA.length; ++i)
            {
                if (GameUtil.projectileSlotsA[i] == index)
                {
                    GameUtil.projectileSlotsA[i] = -1;
                    --GameUtil.projectileCountA;
                    return true;
                }
            }
        }
        else
        {
            for (int j = 0; j < GameUtil.projectileSlotsB.length; ++j)
            {
                if (GameUtil.projectileSlotsB[j] == index)
                {
                    GameUtil.projectileSlotsB[j] = -1;
                    --GameUtil.projectileCountB;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inclusive edge test: rectangles that only touch count as overlapping. For example, a at x 0
     * with width 10 and b at x 10 overlap.
     */
    private static boolean isOverlapping(final int ax, final int ay, final int aw, final int ah, final int bx, final int by, final int bw, final int bh)
    {
        return by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw;
    }

    /**
     * The view is 240x320 pixels with its top-left corner at cameraX, cameraY.
     */
    public static boolean isOnScreen(final int x, final int y, final int w, final int h)
    {
        return isOverlapping(x, y, w, h, GameUtil.cameraX, GameUtil.cameraY, 240, 320);
    }

    private static boolean isUnitVisible(final AnimatedSprite sprite, final int partIndex)
    {
        final int[] collisionRect = sprite.getCollisionRect(partIndex, true, false);
        return isOverlapping(collisionRect[0], collisionRect[1], collisionRect[2], collisionRect[3], GameUtil.cameraX, GameUtil.cameraY, 240, 320);
    }

    public static boolean isInExtendedView(final Actor actor)
    {
        // The unit's pixel offset from the camera corner must lie within -760..1000 horizontally
        // and -760..1080 vertically. That is 760 px beyond every side of the 240x320 view.
        final int dx = (actor.posX >> 7) - GameUtil.cameraX;
        final int dy = (actor.posY >> 7) - GameUtil.cameraY;
        return dx >= -760 && dy >= -760 && dx <= 1000 && dy <= 1080;
    }

    public static boolean isInSkillRange(final Actor actor)
    {
        // The radius is 30720 + toFixed(30) = 30720 + 3840 = 34560 fixed units, 270 pixels. The
        // range is a square of twice that side centered on the actor.
        final int radius = 30720 + toFixed(30);
        int[] collisionRect;
        // In action mode 2 with a companion present, whichever of companion and player is nearer
        // to the actor is tested.
        if (GameUtil.companion != null && GameUtil.actionMode == 2)
        {
            if (Actor.distance(actor.posX, actor.posY, GameUtil.companion) < Actor.distance(actor.posX, actor.posY, GameUtil.player))
            {
                collisionRect = GameUtil.companion.getCollisionRect(0, true, true);
            }
            else
            {
                collisionRect = GameUtil.player.getCollisionRect(0, true, true);
            }
        }
        else
        {
            collisionRect = GameUtil.player.getCollisionRect(0, true, true);
        }
        final int[] range =
        {
            actor.posX - radius, actor.posY - radius, radius << 1, radius << 1
        };
        if (isOverlapping(collisionRect[0], collisionRect[1], collisionRect[2], collisionRect[3], range[0], range[1], range[2], range[3]))
        {
            return true;
        }
        return false;
    }

    public static boolean isInAreaRange(final Actor actor)
    {
        final int[] collisionRect = GameUtil.player.getCollisionRect(0, true, true);
        // The box is 160 px wide and 80 px tall in fixed point (20480 and 10240) and centered on
        // the actor. It is tested against the player only.
        final int[] range =
        {
            actor.posX - 10240, actor.posY - 5120, 20480, 10240
        };
        if (isOverlapping(collisionRect[0], collisionRect[1], collisionRect[2], collisionRect[3], range[0], range[1], range[2], range[3]))
        {
            return true;
        }
        return false;
    }

    public static boolean isNearScreen(final Actor actor)
    {
        final int dx = (actor.posX >> 7) - GameUtil.cameraX;
        final int dy = (actor.posY >> 7) - GameUtil.cameraY;
        // The unit's pixel offset must lie within a 20 px margin around the 240x320 view.
        return dx >= -20 && dy >= -20 && dx <= 260 && dy <= 340;
    }

    /**
     * Rebuilds the visible lists. Each unit inside the extended view gets the next visible
     * position, which is appended to drawOrder without a duplicate check because drawOrder was
     * just emptied. The scan stops once unitCount units have been seen.
     */
    public static void collectVisibleUnits()
    {
        byte seen = 0;
        GameUtil.visibleCount = 0;
        GameUtil.drawCount = 0;
        GameUtil.enemyCount = 0;
        for (byte i = 0; i < GameUtil.units.length; ++i)
        {
            if (GameUtil.units[i] != null)
            {
                if (isInExtendedView(GameUtil.units[i]))
                {
                    GameUtil.visibleUnitIds[GameUtil.visibleCount] = i;
                    addVisibleUnit(GameUtil.units[i], GameUtil.visibleCount, true);
                    ++GameUtil.visibleCount;
                }
                ++seen;
                if (seen >= GameUtil.unitCount)
                {
                    return;
                }
            }
        }
    }

    /**
     * slot is a position in visibleUnitIds, not a unit index. Unless skipDuplicateCheck is true, a
     * slot already in drawOrder is not added again.
     */
    private static void addVisibleUnit(final Enemy2 unit, final int slot, final boolean skipDuplicateCheck)
    {
        if (!skipDuplicateCheck)
        {
            for (int i = 0; i < GameUtil.drawCount; ++i)
            {
                if (GameUtil.drawOrder[i] == slot)
                {
                    return;
                }
            }
        }
        GameUtil.drawOrder[GameUtil.drawCount++] = slot;
    }

    /**
     * Reuses the first -1 entry among the first visibleCount positions. If there is none, it
     * appends at visibleCount. Either way visibleCount grows by one and the position joins
     * drawOrder.
     */
    private static void insertUnit(final int unitIndex)
    {
        byte checked = 0;
        for (int i = 0; i < GameUtil.visibleUnitIds.length; ++i)
        {
            if (GameUtil.visibleUnitIds[i] == -1)
            {
                GameUtil.visibleUnitIds[i] = unitIndex;
                addVisibleUnit(GameUtil.units[unitIndex], i, false);
                ++GameUtil.visibleCount;
                return;
            }
            ++checked;
            if (checked >= GameUtil.visibleCount)
            {
                break;
            }
        }
        GameUtil.visibleUnitIds[GameUtil.visibleCount] = unitIndex;
        addVisibleUnit(GameUtil.units[unitIndex], GameUtil.visibleCount, false);
        ++GameUtil.visibleCount;
    }

    // draws digits from left to right when leftAligned is true, otherwise right-aligned ending at x
    public static int drawNumber(final Graphics graphics, final Sprite[] digits, final int value, int x, final int y, final boolean leftAligned)
    {
        // Sprites 0 to 9 draw the digits and sprite 10 draws the minus sign. All are spaced by the
        // width of digits[0].
        final int width = digits[0].width;
        final char[] chars = String.valueOf(value).toCharArray();
        int i = 0;
        if (leftAligned)
        {
            if (chars[0] == '-')
            {
                digits[10].draw(graphics, x, y, 20);
                x += width;
                ++i;
            }
            for (; i < chars.length; ++i)
            {
                digits[chars[i] - 48].draw(graphics, x, y, 20);
                x += width;
            }
        }
        else
        {
            // Right-aligned drawing walks the digits from last to first. For -25 ending at x 100
            // with width 8, 5 goes at 92, 2 at 84 and the minus at 76. The return value counts
            // every character including the sign, so 24 here.
            int j = chars.length - 1;
            if (chars[0] == '-')
            {
                for (; j > 0; --j)
                {
                    x -= width;
                    digits[chars[j] - 48].draw(graphics, x, y, 20);
                }
                digits[10].draw(graphics, x - width, y, 20);
            }
            else
            {
                for (; j >= 0; --j)
                {
                    x -= width;
                    digits[chars[j] - 48].draw(graphics, x, y, 20);
                }
            }
        }
        return width * chars.length;
    }

    /**
     * Fills the store grid's single page with one each of items 140 to 146. The shop page gets
     * stacks of 128, 131, 130 and 133, plus item 152 added through add rather than addStack.
     */
    public static void initStartingItems()
    {
        GameUtil.bagScreen.storeGrid.createPage(18, 0);
        GameUtil.bagScreen.storeGrid.layoutPages();
        GameUtil.bagScreen.storeGrid.pages[0].setNeighbor(new int[]
        {
            0, 0
        }, 1);
        randomRange(0, 3);
        for (int id = 140; id <= 146; id++)
        {
            GameUtil.bagScreen.storeGrid.addStack(new ItemData(id), 1);
        }
        GameUtil.bagScreen.shopGrid.createPage(14, 0);
        GameUtil.bagScreen.shopGrid.layoutPages();
        GameUtil.bagScreen.shopGrid.pages[0].setNeighbor(new int[]
        {
            0, 0
        }, 1);
        GameUtil.bagScreen.shopGrid.addStack(new ItemData(128), 1);
        GameUtil.bagScreen.shopGrid.addStack(new ItemData(131), 1);
        GameUtil.bagScreen.shopGrid.addStack(new ItemData(130), 1);
        GameUtil.bagScreen.shopGrid.addStack(new ItemData(133), 1);
        GameUtil.bagScreen.shopGrid.add(new ItemData(152));
    }

    /**
     * Codes come in blocks of seven: for codes 2 to 43 the tier is (code - 2) % 7 + 1. For
     * example, 16 gives tier 1 and 22 gives tier 7. Any other code gives 0.
     */
    public static int getTierFromCode(final byte code)
    {
        int tier = 0;
        switch (code)
        {
            case 2:
            case 9:
            case 16:
            case 23:
            case 30:
            case 37:
            {
                tier = 1;
                break;
            }
            case 3:
            case 10:
            case 17:
            case 24:
            case 31:
            case 38:
            {
                tier = 2;
                break;
            }
            case 4:
            case 11:
            case 18:
            case 25:
            case 32:
            case 39:
            {
                tier = 3;
                break;
            }
            case 5:
            case 12:
            case 19:
            case 26:
            case 33:
            case 40:
            {
                tier = 4;
                break;
            }
            case 6:
            case 13:
            case 20:
            case 27:
            case 34:
            case 41:
            {
                tier = 5;
                break;
            }
            case 7:
            case 14:
            case 21:
            case 28:
            case 35:
            case 42:
            {
                tier = 6;
                break;
            }
            case 8:
            case 15:
            case 22:
            case 29:
            case 36:
            case 43:
            {
                tier = 7;
                break;
            }
        }
        return tier;
    }

    /**
     * For codes 2 to 42 with a tier from 1 to 6, the group is (code - 2) / 7, so 30 gives group 4.
     * Tier-7 codes such as 8 or 15, and anything outside that range, fall back to 0, the same
     * value as group 0.
     */
    public static int getGroupFromCode(final byte code)
    {
        int group = 0;
        switch (code)
        {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            {
                group = 0;
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            {
                group = 1;
                break;
            }
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            {
                group = 2;
                break;
            }
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            {
                group = 3;
                break;
            }
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            {
                group = 4;
                break;
            }
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            {
                group = 5;
                break;
            }
        }
        return group;
    }

    // rolls each entry of the drop table and lays the drops out in a small grid around the position
    public static void spawnDropsAt(final int table, final int posX, final int posY)
    {
        final int baseX = posX >> 7;
        final int baseY = posY >> 7;
        int column = 0;
        int row = 0;
        for (int i = 0; i < GameUtil.dropTables[table].length; ++i)
        {
            // The item drops when the roll of 0..9999 is below chance plus the player's luck and
            // GameStats.unlockedFlags allows that id. For example, chance 196 with luck 4 drops on
            // rolls 0 to 199, about 2%.
            final int roll = randomRange(0, 9999);
            if (GameStats.unlockedFlags[GameUtil.dropTables[table][i][0]] && roll < GameUtil.dropTables[table][i][1] + GameUtil.player.luck)
            {
                int dropX;
                // Drops fill a grid three columns wide, stepping 12 px from a 6 px start. Even
                // columns go right of the base and odd ones left; even rows go below and odd rows
                // above. Column 1 of row 0 lands at baseX - 18, baseY + 6.
                if (column % 2 == 0)
                {
                    dropX = baseX + column * 12 + 6;
                }
                else
                {
                    dropX = baseX - column * 12 - 6;
                }
                int dropY;
                if (row % 2 == 1)
                {
                    dropY = baseY - row * 12 - 6;
                }
                else
                {
                    dropY = baseY + row * 12 + 6;
                }
                spawnObject(dropX, dropY, (short)50, new int[]
                {
                    (short)GameUtil.dropTables[table][i][0]
                });
                // Only drops that succeed move to the next grid cell, so failed rolls leave no
                // gaps in the layout.
                if (++column > 2)
                {
                    column = 0;
                    ++row;
                }
            }
        }
    }

    // rebuilds a complete PNG file from the packed image format
    public static byte[] buildPngBytes(final DataInputStream dataInputStream, final byte[][] palette)
    {
        final byte[] key = "0011".getBytes();
        try
        {
            // The first int gives the size of the finished file. Any read past the stream's end,
            // or a write past this size, lands in the catch and returns null.
            final byte[] png = new byte[dataInputStream.readInt()];
            final boolean hasPalette = dataInputStream.readBoolean();
            int offset = 0;
            for (int i = 0; i < GameUtil.pngChunkHeaders[0].length; ++i)
            {
                png[offset++] = (byte)GameUtil.pngChunkHeaders[0][i];
            }
            // Following the PNG IHDR layout, the upper two bytes of width and of height stay zero
            // and the lower two are read with XOR applied. The next two bytes, bit depth and
            // colour type, are copied as read, and the last three header bytes remain zero.
            offset += 2;
            png[offset++] = (byte)(key[0] ^ dataInputStream.readByte());
            png[offset++] = (byte)(key[1] ^ dataInputStream.readByte());
            offset += 2;
            png[offset++] = (byte)(key[2] ^ dataInputStream.readByte());
            png[offset++] = (byte)(key[3] ^ dataInputStream.readByte());
            png[offset++] = dataInputStream.readByte();
            png[offset++] = dataInputStream.readByte();
            offset += 3;
            // The CRC covers 17 bytes from offset 12: the 4-byte chunk type plus 13 header bytes,
            // as PNG requires.
            int end = writeInt32(png, crc32(png, 12, 17), offset);
            if (hasPalette)
            {
                final boolean sharedPalette = dataInputStream.readBoolean();
                final short colorCount = dataInputStream.readShort();
                // The palette chunk length is three bytes per colour. chunkLength is then raised
                // by 4 so the CRC also covers the chunk type.
                int chunkLength = colorCount * 3;
                int pos;
                final int chunkStart = pos = writeInt32(png, chunkLength, end);
                chunkLength += 4;
                for (int j = 0; j < GameUtil.pngChunkHeaders[1].length; ++j)
                {
                    png[pos++] = (byte)GameUtil.pngChunkHeaders[1][j];
                }
                // A shared palette reads one index byte per colour and copies that RGB triple from
                // the caller's palette, which must therefore be non-null. Otherwise the triples
                // come straight from the stream.
                if (sharedPalette)
                {
                    for (int k = 0; k < colorCount; ++k)
                    {
                        final int index = dataInputStream.readByte() & 0xFF;
                        png[pos++] = palette[index][0];
                        png[pos++] = palette[index][1];
                        png[pos++] = palette[index][2];
                    }
                }
                else
                {
                    for (int l = 0; l < colorCount; ++l)
                    {
                        png[pos++] = dataInputStream.readByte();
                        png[pos++] = dataInputStream.readByte();
                        png[pos++] = dataInputStream.readByte();
                    }
                }
                end = writeInt32(png, crc32(png, chunkStart, chunkLength), pos);
                final short transparency = dataInputStream.readShort();
                // -1 means no transparency chunk. 1 copies the ready-made chunk from
                // pngChunkHeaders row 3 after skipping three bytes.
                if (transparency != -1)
                {
                    if (transparency == 1)
                    {
                        end += 3;
                        for (int i = 0; i < GameUtil.pngChunkHeaders[3].length; ++i)
                        {
                            png[end++] = (byte)GameUtil.pngChunkHeaders[3][i];
                        }
                    }
                    else
                    {
                        // Any other value N writes a tRNS chunk of length N: N - 1 alpha entries
                        // of 255 and a final entry left at 0. Under PNG rules that makes only
                        // palette entry N - 1 transparent.
                        int tPos;
                        final int tStart = tPos = writeInt32(png, transparency, end);
                        final int tLength = transparency + 4;
                        for (int i = 0; i < GameUtil.pngChunkHeaders[2].length; ++i)
                        {
                            png[tPos++] = (byte)GameUtil.pngChunkHeaders[2][i];
                        }
                        for (int i = 0; i < transparency - 1; ++i)
                        {
                            png[tPos++] = -1;
                        }
                        ++tPos;
                        end = writeInt32(png, crc32(png, tStart, tLength), tPos);
                    }
                }
            }
            // The stream's block holds the compressed data followed by its 4-byte CRC, so the IDAT
            // length field is dataLength - 4.
            final int dataLength = dataInputStream.readInt();
            int dataPos = writeInt32(png, dataLength - 4, end);
            for (int i = 0; i < GameUtil.pngChunkHeaders[4].length; ++i)
            {
                png[dataPos++] = (byte)GameUtil.pngChunkHeaders[4][i];
            }
            dataInputStream.readFully(png, dataPos, dataLength);
            // The 4 bytes skipped here stay zero and form the length of the empty closing chunk.
            // Row 5 then supplies its type and CRC.
            int tail = dataPos + (dataLength + 4);
            for (int i = 0; i < GameUtil.pngChunkHeaders[5].length; ++i)
            {
                png[tail++] = (byte)GameUtil.pngChunkHeaders[5][i];
            }
            return png;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns null when the packed data cannot be rebuilt. Otherwise it builds the Sprite from the
     * finished PNG bytes.
     */
    public static Sprite readPngImage(final DataInputStream dataInputStream, final byte[][] palette)
    {
        final byte[] png;
        if ((png = buildPngBytes(dataInputStream, palette)) == null)
        {
            return null;
        }
        return new Sprite(png);
    }

    /**
     * Writes value big-endian, the byte order PNG uses, and returns the offset just past the four
     * bytes.
     */
    private static int writeInt32(final byte[] buf, final int value, final int offset)
    {
        buf[offset] = (byte)(value >>> 24);
        buf[offset + 1] = (byte)(value >>> 16);
        buf[offset + 2] = (byte)(value >>> 8);
        buf[offset + 3] = (byte)value;
        return offset + 4;
    }

    /**
     * Table-driven CRC-32 with the reflected polynomial 0xEDB88320, the checksum PNG chunks use.
     * It starts from all ones and returns the complement. The table is built on the first call and
     * reused afterwards.
     */
    private static int crc32(final byte[] buf, final int offset, final int length)
    {
        int crc = -1;
        if (GameUtil.crcTable == null)
        {
            GameUtil.crcTable = new int[256];
            for (int i = 0; i < 256; ++i)
            {
                int j = i;
                for (int k = 0; k < 8; ++k)
                {
                    if ((j & 0x1) == 0x1)
                    {
                        j = 0xEDB88320 ^ j >>> 1;
                    }
                    else
                    {
                        j >>>= 1;
                    }
                }
                GameUtil.crcTable[i] = j;
            }
        }
        for (int l = 0; l < length; ++l)
        {
            // The & 0xFF takes the low byte after XOR, so the sign extension of the byte value
            // does not matter.
            crc = GameUtil.crcTable[(crc ^ buf[offset + l]) & 0xFF] ^ crc >>> 8;
        }
        return ~crc;
    }

    public static Sprite loadImage(final String fileName)
    {
        return loadImageResource(fileName, 1);
    }

    /**
     * Tries the packed format under /res/ first. When that yields null, it builds the Sprite from
     * the file name and logs that the file is a plain PNG. The name is recorded on the sprite and
     * progress is added.
     */
    public static Sprite loadImageResource(final String fileName, final int progress)
    {
        final DataInputStream dataInputStream = new DataInputStream(GameUtil.class.getResourceAsStream(new StringBuffer().append("/res/").append(fileName).toString()));
        Sprite sprite = readPngImage(dataInputStream, (byte[][])null);
        try
        {
            dataInputStream.close();
        }
        catch (Exception ex)
        {}
        if (sprite == null)
        {
            sprite = new Sprite(fileName);
            printLine(new StringBuffer().append("fileName (").append(fileName).append(") is nomal png file.").toString());
        }
        if (sprite != null)
        {
            sprite.name = fileName;
            addLoadProgress(progress);
        }
        return sprite;
    }

    /**
     * Progress advances even when loading fails, so the bar moves once per attempt. A failed load
     * logs the name and returns null.
     */
    public static final Image loadImageWithProgress(final String fileName)
    {
        Image image = null;
        try
        {
            image = Image.createImage(new StringBuffer().append("/res/").append(fileName).toString());
        }
        catch (Exception ex)
        {
            printLine(new StringBuffer().append("Image :\"").append(fileName).append("\" load fail.").toString());
        }
        addLoadProgress(1);
        return image;
    }

    /**
     * loadProgress is a byte, so a sum above 127 wraps to a negative value. Both that case and any
     * value above 99 become 99. For example, 98 + 5 gives 99, and 120 + 10 wraps to -126 and also
     * gives 99.
     */
    public static void addLoadProgress(final int amount)
    {
        GameUtil.loadProgress += amount;
        if (GameUtil.loadProgress > 99 || GameUtil.loadProgress < 0)
        {
            GameUtil.loadProgress = 99;
        }
    }

    /**
     * Picks the tutorial hint for helpIndex and builds its text lines at a width of 220. Hint
     * texts embed RGB markers with the white, red and yellow components defined below, around key
     * digits and key words.
     */
    public static void showHelp(final int helpIndex)
    {
        // textColor goes back to white on every call. Only hint 45 sets a different colour.
        GameUtil.textColor = 16777215;
        GameUtil.helpIndex = helpIndex;
        GameUtil.helpLines = null;
        GameUtil.helpIcons = null;
        String text = null;
        final String white = "\\RGB(255\\255\\255)";
        final String red = "\\RGB(236\\26\\26)";
        final String yellow = "\\RGB(255\\255\\0)";
        switch (GameUtil.helpIndex)
        {
            case 0:
            {
                // Most hints set a single key-digit icon, which drawHelpPanel shows above the
                // focus unit.
                GameUtil.helpIcons = new byte[]
                {
                    6
                };
                text = new StringBuffer().append("\u6309").append(red).append("6").append(white).append("\u5411\u53f3\u79fb\u52a8").toString();
                break;
            }
            case 1:
            {
                GameUtil.helpIcons = new byte[]
                {
                    4
                };
                text = new StringBuffer().append("\u6309").append(red).append("4").append(white).append("\u5411\u5de6\u79fb\u52a8").toString();
                break;
            }
            case 2:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = new StringBuffer().append("\u6309").append(red).append("2").append(white).append("\u8df3\u8dc3").toString();
                break;
            }
            case 3:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = new StringBuffer().append(yellow).append("\u8fde\u7eed\u4e24\u6b21").append(white).append("\u6309").append(red).append("2").append(white).append("\u952e\u8fdb\u884c\u4e8c\u6bb5\u8df3").toString();
                break;
            }
            case 4:
            {
                GameUtil.helpIcons = new byte[]
                {
                    8
                };
                text = new StringBuffer().append("\u6309").append(red).append("8").append(white).append("\u51b2\u523a").toString();
                break;
            }
            case 5:
            {
                GameUtil.helpIcons = new byte[]
                {
                    5
                };
                text = new StringBuffer().append(yellow).append("\u6309\u4f4f").append(red).append("5").append(white).append("\u952e\u8fdb\u884c\u666e\u901a\u653b\u51fb\u56db\u8fde\u51fb").toString();
                break;
            }
            case 6:
            {
                text = new StringBuffer().append("\u6309\u7167").append(yellow).append("\u7bad\u5934").append(white).append("\u6307\u793a\u65b9\u5411\u79fb\u52a8").toString();
                GameUtil.tutorialPet.setAction(0);
                break;
            }
            case 7:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = new StringBuffer().append(yellow).append("\u70b9\u51fb").append(red).append("7").append(white).append("\u952e\u53ef\u4ee5\u89e6\u53d1\u9b54\u5149\u70ae").toString();
                break;
            }
            case 8:
            {
                GameUtil.helpIcons = new byte[]
                {
                    0
                };
                text = new StringBuffer().append("\u6309").append(red).append("0").append(white).append("\u66f4\u6362\u6b66\u5668\u4f18\u5148\u7ea7").toString();
                break;
            }
            case 9:
            {
                GameUtil.helpIcons = new byte[]
                {
                    9
                };
                text = new StringBuffer().append("\u6309").append(red).append("9").append(white).append("\u65bd\u653e\u5f53\u524d\u88ab\u4f18\u5148\u6b66\u5668\u7684\u5fc5\u6740\u6280").toString();
                break;
            }
            case 10:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = new StringBuffer().append("\u6309").append(red).append("7").append(white).append("\u62a2\u593a\u654c\u4eba\u6b66\u5668").toString();
                break;
            }
            case 11:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = new StringBuffer().append("\u6309").append(red).append("7").append(yellow).append("\u4f7f\u7528\u593a\u53d6\u7684\u6b66\u5668\u653b\u51fb").append(white).append(",\u5c4f\u5e55\u4e0b\u65b9").append(yellow).append("\u6309\u94ae\u63d0\u793a\u680f").append(white).append("\u6709\u6b64\u6b66\u5668\u7684\u53ef\u4f7f\u7528\u6570\u91cf").toString();
                break;
            }
            case 12:
            {
                GameUtil.helpIcons = new byte[]
                {
                    10
                };
                text = new StringBuffer().append("\u6309").append(red).append("*").append(white).append("\u5c06\u6b64\u6b66\u5668\u4e22\u5f03,").append(yellow).append("\u5426\u5219").append(white).append("\u65e0\u6cd5\u518d\u593a\u53d6\u5176\u5b83\u6b66\u5668").toString();
                break;
            }
            // Hint 13 has text only while at least one unit exists. Otherwise the text stays null.
            case 13:
            {
                if (GameUtil.unitCount > 0)
                {
                    text = "\u5c06\u5de8\u7329\u7329\u6253\u8d25";
                    break;
                }
                break;
            }
            case 15:
            {
                text = new StringBuffer().append("\u6309").append(red).append("#").append(white).append("\u952e\u5f00\u59cb\u63a7\u5236\u5ba0\u7269\u827e\u7c73\u4e3d").toString();
                break;
            }
            case 17:
            {
                GameUtil.helpIcons = new byte[]
                {
                    5
                };
                text = new StringBuffer().append("\u5728\u6309\u94ae\u4e0a\u6309").append(red).append("5").append(white).append("\u952e\u5c31\u80fd\u6253\u5f00\u4e0a\u9762\u7684\u95e8").toString();
                break;
            }
            case 16:
            {
                text = new StringBuffer().append("\u5f97\u5230\u4e86").append(yellow).append("\u65b0\u5ba0\u7269").append(white).append(",\u63a7\u5236\u827e\u7c73\u4e3d\u53ef\u4ee5\u98de\u5165\u72ed\u5c0f\u7684\u7a7a\u95f4\u5185,\u6309").append(red).append("5").append(white).append("\u952e\u4ee5\u786e\u8ba4\u7ee7\u7eed").toString();
                break;
            }
            case 18:
            {
                GameUtil.helpIcons = new byte[]
                {
                    11
                };
                text = new StringBuffer().append("\u518d\u6b21\u6309").append(red).append("#").append(white).append("\u952e\u53d6\u6d88\u63a7\u5236").toString();
                break;
            }
            // Hints 19, 20, 21 and 14 only set the tutorial pet's transform and leave the text
            // null. drawHelpPanel draws the pet at a different spot for each.
            case 19:
            {
                GameUtil.tutorialPet.setTransform((byte)2);
                break;
            }
            case 20:
            {
                GameUtil.tutorialPet.setTransform((byte)6);
                break;
            }
            case 21:
            {
                GameUtil.tutorialPet.setTransform((byte)5);
                break;
            }
            case 22:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u524d\u65b9\u6709\u5927\u7269\u4f53\u9760\u8fd1,\u8bf7\u6ce8\u610f\u8eb2\u907f";
                break;
            }
            case 23:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = "\u8df3\u4e0a\u4e0a\u9762\u7684\u60ac\u6302\u628a\u624b";
                break;
            }
            case 24:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = "\u7528\u6078\u54ed\u70ae\u7532\u7684\u70ae\u7834\u574f\u98ce\u6247";
                break;
            }
            case 25:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u5b9a\u65f6\u55b7\u706b\u677f";
                break;
            }
            case 26:
            {
                text = "\u4f20\u9001\u5e26\u4f7f\u4f60\u5411\u524d\u6216\u5411\u540e\u79fb\u52a8";
                break;
            }
            case 27:
            {
                GameUtil.helpIcons = new byte[]
                {
                    11
                };
                text = new StringBuffer().append("\u4e0a\u65b9\u53f0\u9636\u7684\u9ad8\u5ea6\u8fc7\u9ad8,\u8bf7\u4f7f\u7528").append(yellow).append("\u4e9a\u8428").append(white).append("\u8fdb\u884c\u8d85\u7ea7\u8df3\u8dc3").toString();
                GameUtil.tutorialPet.setTransform((byte)6);
                break;
            }
            case 28:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = "\u593a\u53d6\u4e0a\u9762\u6b63\u7ecf\u5b88\u536b\u7684\u6218\u65a7";
                break;
            }
            case 29:
            {
                GameUtil.helpIcons = new byte[]
                {
                    5
                };
                text = "\u79fb\u52a8\u5230\u65c1\u8fb9\u4f20\u9001\u53f0\u4e0a";
                GameUtil.tutorialPet.setTransform((byte)0);
                break;
            }
            case 30:
            {
                GameUtil.helpIcons = new byte[]
                {
                    6
                };
                text = new StringBuffer().append("\u8df3\u8dc3\u65f6\u6309").append(red).append("6").append(yellow).append("\u952e\u4ee5\u51c6\u786e\u964d\u843d").toString();
                break;
            }
            case 31:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u51b0\u51bb\u9677\u9631";
                break;
            }
            case 32:
            {
                text = "\u5c0f\u5fc3,\u5728\u51b0\u9762\u4e0a\u65e0\u6cd5\u79fb\u52a8";
                break;
            }
            case 33:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = new StringBuffer().append("\u8df3\u8dc3\u4e2d\u78b0\u5230\u5899\u4f1a\u8fdb\u5165\u6500\u722c\u72b6\u6001,").append(yellow).append("\u8fde\u7eed\u70b9\u51fb").append(red).append("2").append(white).append("\u952e\u53ef\u4ee5\u7ee7\u7eed\u8df3\u8dc3").toString();
                break;
            }
            case 34:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u540e\u65b9\u53d1\u751f\u96ea\u5d29,\u8bf7\u6ce8\u610f\u8eb2\u907f";
                break;
            }
            case 35:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = "\u593a\u53d6\u70ae\u53f0\u96ea\u4eba\u540e\u80fd\u6254\u96ea\u7403";
                break;
            }
            case 36:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = new StringBuffer().append("\u6309").append(red).append("7").append(white).append("\u593a\u53d6\u5de8\u7329\u7329\u7684\u6b66\u5668").toString();
                break;
            }
            case 37:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = new StringBuffer().append("\u6309").append(red).append("7").append(white).append("\u7528\u62a2\u6765\u7684\u6b66\u5668\u5c06\u51b0\u5899\u6253\u788e").toString();
                break;
            }
            case 38:
            {
                GameUtil.helpIcons = new byte[]
                {
                    0
                };
                text = new StringBuffer().append("\u5f97\u5230").append(yellow).append("\u65b0\u5ba0\u7269\u57c3\u91cc\u514b").append(white).append(",\u5f53\u57c3\u91cc\u514b\u653b\u51fb\u5230\u654c\u4eba\u7684\u65f6\u5019\u624d\u4f1a\u5f15\u8d77\u6ce8\u610f,\u53d7\u5230\u653b\u51fb\u540e\u4f1a\u81ea\u52a8\u53d6\u6d88\u63a7\u5236.").append(yellow).append("\u6309\u4f4f").append(red).append("2").append(white).append("\u952e\u4f1a\u8fdb\u5165\u6ed1\u7fd4\u98de\u884c.\u6309").append(red).append("0").append(white).append("\u952e\u786e\u8ba4\u7ee7\u7eed").toString();
                break;
            }
            case 39:
            {
                GameUtil.helpIcons = new byte[]
                {
                    11
                };
                text = "\u5f00\u59cb\u63a7\u5236\u5ba0\u7269\u57c3\u91cc\u514b";
                break;
            }
            case 40:
            {
                GameUtil.helpIcons = new byte[]
                {
                    5
                };
                text = new StringBuffer().append("\u63a7\u5236\u57c3\u91cc\u514b\u5728\u91cc\u4e16\u754c\u7684\u95e8\u524d\u6309").append(red).append("5").append(white).append("\u952e\u8fdb\u5165").toString();
                break;
            }
            case 41:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = "\u8df3\u4e0a\u65c1\u8fb9\u7684\u60ac\u6302\u628a\u624b";
                break;
            }
            case 42:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = "\u8b66\u544a!\u524d\u65b9\u4fa6\u6d4b\u5230\u9488\u523a\u9677\u9631";
                break;
            }
            case 43:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = "\u593a\u53d6\u5c0f\u8759\u8760\u540e\u80fd\u6254\u8759\u8760\u9556";
                break;
            }
            case 44:
            {
                GameUtil.helpIcons = new byte[]
                {
                    2
                };
                text = "\u5229\u7528\u6500\u722c\u53ef\u4ee5\u8df3\u5230\u4e0a\u9762";
                break;
            }
            case 45:
            {
                GameUtil.textColor = 16743168;
                text = "\u6309\u952e\u6210\u529f";
                break;
            }
            case 46:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = new StringBuffer().append("\u6309").append(red).append("7").append(white).append("\u62ff\u8d77\u76fe\u724c").toString();
                break;
            }
            case 47:
            {
                GameUtil.helpIcons = new byte[]
                {
                    7
                };
                text = new StringBuffer().append("\u518d\u6309").append(red).append("7").append(white).append("\u653e\u4e0b").toString();
                break;
            }
            case 48:
            {
                text = new StringBuffer().append("\u6309").append(red).append("4").append(white).append(",").append(red).append("6").append(white).append("\u8fdb\u884c\u5de6\u53f3\u79fb\u52a8").toString();
                break;
            }
            case 14:
            {
                GameUtil.tutorialPet.setTransform((byte)0);
                break;
            }
            case 50:
            {
                text = new StringBuffer().append("\u6309").append(red).append("7").append(white).append(",").append(red).append("9").append(white).append("\u65bd\u653e\u6280\u80fd\u8d85\u6740").toString();
                break;
            }
            case 49:
            {
                GameUtil.helpIcons = new byte[]
                {
                    0
                };
                text = new StringBuffer().append(red).append("\u5fa1\u7075").append(white).append("\u53ef\u901a\u8fc7\u6218\u80dc\u5bf9\u5e94\u654c\u4eba\u540e\u5f00\u542f\u3002").append("\u80fd\u91cf\u79ef\u6ee1\u540e\u6309").append(red).append("0").append(white).append("\u65bd\u653e\u5fa1\u7075\u7684\u6280\u80fd\u3002").toString();
                break;
            }
        }
        GameUtil.helpLines = new ImageFactory().createTextLines(text, 220);
    }

    /**
     * Draws nothing while helpIndex is -1. Depending on the hint, it draws the tutorial pet at a
     * fixed screen spot and advances its frame. Hint 15 only advances the pet's frame. It then
     * draws the text panel and any key icons.
     */
    public static void drawHelpPanel(final Graphics graphics)
    {
        if (GameUtil.helpIndex == -1)
        {
            return;
        }
        boolean showText = true;
        // Each icon goes 40 px above the focus unit on screen, shifted by shakeOffset and mode.
        // These arrays hold a single position, which matches the one-entry helpIcons arrays that
        // showHelp builds.
        final int[] iconX = {
            (GameUtil.focusUnit.posX >> 7) - GameUtil.cameraX
        };
        final int[] iconY = {
            (GameUtil.focusUnit.posY >> 7) - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.mode - 40
        };
        switch (GameUtil.helpIndex)
        {
            case 14:
            {
                GameUtil.tutorialPet.draw(graphics, 220, 160);
                GameUtil.tutorialPet.nextFrame();
                break;
            }
            case 19:
            {
                GameUtil.tutorialPet.draw(graphics, 20, 160);
                GameUtil.tutorialPet.nextFrame();
                break;
            }
            case 20:
            {
                GameUtil.tutorialPet.draw(graphics, 120, 60);
                GameUtil.tutorialPet.nextFrame();
                break;
            }
            case 21:
            {
                GameUtil.tutorialPet.draw(graphics, 120, 260);
                GameUtil.tutorialPet.nextFrame();
                break;
            }
            case 29:
            {
                GameUtil.tutorialPet.draw(graphics, 220, 160);
                GameUtil.tutorialPet.nextFrame();
                break;
            }
            case 27:
            {
                GameUtil.tutorialPet.draw(graphics, 120, 60);
                GameUtil.tutorialPet.nextFrame();
                break;
            }
            case 15:
            {
                GameUtil.tutorialPet.nextFrame();
                break;
            }
            // Hint 6 hides its text while the player's action is 23 or 20, but still draws the
            // pet.
            case 6:
            {
                if (GameUtil.player.action == 23 || GameUtil.player.action == 20)
                {
                    showText = false;
                }
                GameUtil.tutorialPet.draw(graphics, 220, 160);
                GameUtil.tutorialPet.nextFrame();
                break;
            }
        }
        if (GameUtil.helpLines != null && showText)
        {
            drawHelpList(graphics, GameUtil.helpLines, 10, 65, 320, GameUtil.textColor);
        }
        if (GameUtil.helpIcons != null)
        {
            for (int i = 0; i < GameUtil.helpIcons.length; ++i)
            {
                GameUtil.cursorEffect.draw(graphics, iconX[i], iconY[i]);
                // The key digit bobs with the cursor animation, moving down one pixel every two
                // frames of cursorEffect.
                GameUtil.bagScreen.moneyNumbers[GameUtil.helpIcons[i]].draw(graphics, iconX[i] - 5, iconY[i] - 11 + (GameUtil.cursorEffect.frameIndex >> 1), 20);
                GameUtil.cursorEffect.nextFrame();
            }
        }
    }

    /**
     * listScroll records how far the lines overflow maxHeight, but drawing still starts from the
     * first line. The frame spans the full 240 px width with 10 px above and below the text.
     */
    private static void drawHelpList(final Graphics graphics, final SaveEntry[] helpLines, final int x, final int y, final int maxHeight, final int color)
    {
        GameUtil.listScroll = helpLines.length * GameUtil.lineHeight - maxHeight;
        if (GameUtil.listScroll < 0)
        {
            GameUtil.listScroll = 0;
        }
        int lastLine;
        // At most maxHeight / lineHeight + 1 lines are drawn, and no more than the array holds.
        // With a line height of 16 and maxHeight 320, that is 21 lines.
        if ((lastLine = maxHeight / GameUtil.lineHeight + 1) >= helpLines.length)
        {
            lastLine = helpLines.length - 1;
        }
        drawFrame(graphics, 0, y - 10, 240, GameUtil.lineHeight * (lastLine + 1) + 20);
        graphics.setColor(color);
        for (int i = 0; i <= lastLine; ++i)
        {
            // Several lines are left-aligned at x. A single line is centered within 214 px
            // starting at x.
            if (lastLine > 0)
            {
                helpLines[i].draw(graphics, x, y + i * GameUtil.lineHeight);
            }
            else
            {
                helpLines[i].draw(graphics, x + (214 - helpLines[i].measure()) / 2, y + i * GameUtil.lineHeight);
            }
        }
    }

    /**
     * Resets the clip to the full screen, then fills the box and draws a black outline plus a
     * coloured outline inset by 2 pixels.
     */
    private static void drawFrame(final Graphics graphics, final int x, final int y, final int w, final int h)
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(3932161);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.setColor(11824198);
        graphics.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    /**
     * Marks the achievement done and counts it without checking whether it was already done.
     * Callers such as upgradeItem check achievementDone first. Shows a kind-14 message.
     */
    public static void unlockAchievement(final byte index)
    {
        GameUtil.achievementDone[index] = true;
        ++GameUtil.achievementCount;
        showMessage((byte)14, 0, 0, 0, null);
    }

    /**
     * Stage types 0 and 1 count as town stages. There spendEnergy charges nothing and
     * refreshActionDisplay uses the longer phase timer.
     */
    public static boolean isTownStage()
    {
        boolean town = false;
        switch (GameUtil.stageType)
        {
            case 0:
            case 1:
            {
                town = true;
                break;
            }
        }
        return town;
    }

    /**
     * Fifteen flags, all false. The static initializer leaves this array null until this method
     * runs.
     */
    public static void initAchievementFlagsA()
    {
        GameUtil.achievementFlagsA = new boolean[]
        {
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false
        };
    }

    /**
     * Clears the count and makes eleven done flags, one per achievementTexts entry, plus five more
     * flags. unlockAchievement and upgradeItem need these arrays to exist.
     */
    public static void initAchievementFlags()
    {
        GameUtil.achievementCount = 0;
        GameUtil.achievementDone = new boolean[]
        {
            false, false, false, false, false, false, false, false, false, false, false
        };
        GameUtil.achievementFlagsB = new boolean[]
        {
            false, false, false, false, false
        };
    }

    /**
     * Draws barSegments bars, each 5 px wide on a 6 px pitch, one pixel taller than the previous
     * one and bottom-aligned. With 10 segments bar 0 covers y+9 to y+14 and bar 9 covers y to
     * y+14. The first filled bars are painted again in color over the empty colour.
     */
    public static void drawBarSegments(final Graphics graphics, final int filled, final int x, final int y, final int color, final int emptyColor)
    {
        for (int i = 0; i < GameUtil.barSegments; ++i)
        {
            final int yOffset = GameUtil.barSegments - i - 1;
            graphics.setColor(emptyColor);
            graphics.fillRect(x + i * 6, y + yOffset, 5, 6 + i);
            if (filled > i)
            {
                graphics.setColor(color);
                graphics.fillRect(x + i * 6, y + yOffset, 5, 6 + i);
            }
        }
    }

    /**
     * bgAnimStep climbs toward 10 while isBgAnimating and falls back toward 0 afterwards, one step
     * per call. The sprite is tiled over a 5x4 grid of 60x80 cells, 300x320 in all, once per step.
     * Once the step is back at 0, nothing is drawn.
     */
    public static void drawBackground(final Graphics graphics, final Sprite sprite)
    {
        if (GameUtil.isBgAnimating)
        {
            if (GameUtil.bgAnimStep < 10)
            {
                ++GameUtil.bgAnimStep;
            }
        }
        else
        {
            if (GameUtil.bgAnimStep <= 0)
            {
                return;
            }
            --GameUtil.bgAnimStep;
        }
        for (int i = 0; i < GameUtil.bgAnimStep; ++i)
        {
            for (int col = 0; col < 5; ++col)
            {
                for (int row = 0; row < 4; ++row)
                {
                    sprite.draw(graphics, col * 60, row * 80, 20);
                }
            }
        }
    }

    /**
     * drawRect covers w + 1 by h + 1 pixels, so w - 1 and h - 1 keep the outline inside a w-by-h
     * box.
     */
    private static void drawRectOutline(final Graphics graphics, final int x, final int y, final int w, final int h, final int color)
    {
        graphics.setColor(color);
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Fills a column of height h with slices of the sprite's top-left w x 20 region, followed by
     * one shorter slice for any remainder. For example, h 50 gives two full slices and one 10 px
     * slice.
     */
    private static void drawTiledRow(final Graphics graphics, final Sprite sprite, final int x, final int top, final int w, final int h)
    {
        final int tileCount = h / 20;
        final int remainder = h % 20;
        int y = top;
        for (int k = 0; k < tileCount; ++k)
        {
            sprite.drawRegion(graphics, x, y, 0, 0, w, 20, 0);
            y += 20;
        }
        if (remainder > 0)
        {
            sprite.drawRegion(graphics, x, y, 0, 0, w, remainder, 0);
        }
    }

    /**
     * Draws a 7-pixel-wide bar h tall at x, y. It has rounded caps built from single-pixel lines,
     * side rails whose lower 20 pixels use the second shade, and a centre line. The thumb is
     * placed at thumbY + 3 on screen, not relative to y.
     */
    public static void drawScrollBar(final Graphics graphics, final int x, final int y, final int h, final int thumbY)
    {
        graphics.setColor(16740165);
        graphics.drawLine(x + 2, y, x + 4, y);
        graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
        graphics.drawLine(x + 5, y + 1, x + 5, y + 1);
        graphics.drawLine(x, y + 2, x, y + 2);
        graphics.drawLine(x + 6, y + 2, x + 6, y + 2);
        graphics.setColor(15610690);
        graphics.drawLine(x + 2, y + 1, x + 4, y + 1);
        graphics.drawLine(x + 1, y + 2, x + 1, y + 2);
        graphics.drawLine(x + 5, y + 2, x + 5, y + 2);
        graphics.setColor(16740165);
        graphics.drawLine(x, y + 2, x, y + h - 4 - 20);
        graphics.drawLine(x + 6, y + 2, x + 6, y + h - 4 - 20);
        graphics.setColor(15610690);
        graphics.drawLine(x, y + h - 4 - 20, x, y + h - 4);
        graphics.drawLine(x + 6, y + h - 4 - 20, x + 6, y + h - 4);
        graphics.setColor(16766208);
        graphics.drawLine(x + 3, y + 3, x + 3, y + h - 4);
        graphics.setColor(11673424);
        graphics.drawLine(x + 2, y + h - 1, x + 4, y + h - 1);
        graphics.drawLine(x + 1, y + h - 2, x + 1, y + h - 2);
        graphics.drawLine(x + 5, y + h - 2, x + 5, y + h - 2);
        graphics.drawLine(x, y + h - 3, x, y + h - 3);
        graphics.drawLine(x + 6, y + h - 3, x + 6, y + h - 3);
        graphics.setColor(15610690);
        graphics.drawLine(x + 2, y + h - 2, x + 4, y + h - 2);
        graphics.drawLine(x + 1, y + h - 3, x + 1, y + h - 3);
        graphics.drawLine(x + 5, y + h - 3, x + 5, y + h - 3);
        graphics.setColor(16740165);
        graphics.fillRect(x + 2, 3 + thumbY, 3, 4);
        graphics.fillRect(x + 1, 4 + thumbY, 5, 2);
    }

    /**
     * Draws three nested outlines, then tiles the bag screen background inside them. The black
     * outline one pixel lower is drawn before the coloured one, so only its bottom edge shows
     * beneath it.
     */
    public static void drawPanel(final Graphics graphics, final int x, final int y, final int w, final int h)
    {
        drawRectOutline(graphics, x, y, w, h, 0);
        drawRectOutline(graphics, x + 1, y + 1, w - 2, h - 2, 11824198);
        drawRectOutline(graphics, x + 2, y + 2, w - 4, h - 4, 3932160);
        drawTiledRow(graphics, GameUtil.bagScreen.background, x + 3, y + 3, w - 6, h - 6);
        drawRectOutline(graphics, x + 3, y + 4, w - 6, h - 6, 0);
        drawRectOutline(graphics, x + 3, y + 3, w - 6, h - 6, 11673424);
    }

    /**
     * Every effect is drawn at its own position. Effects with visible true loop through nextFrame.
     * The others advance through advanceFrame and are removed once it returns true, and the i--
     * keeps the next element from being skipped.
     */
    public static void drawEffects(final Graphics graphics)
    {
        for (int i = 0; i < GameUtil.effectsList.size(); ++i)
        {
            final AnimatedSprite effect = (AnimatedSprite)GameUtil.effectsList.elementAt(i);
            effect.draw(graphics, effect.posX, effect.posY);
            if (effect.visible)
            {
                effect.nextFrame();
            }
            else if (effect.advanceFrame())
            {
                GameUtil.effectsList.removeElementAt(i--);
            }
        }
    }

    /**
     * Creates an effect from the chosen template and appends it to effectsList. extra is the id
     * that removeEffect matches, and visible decides whether the effect loops or ends.
     */
    public static void addEffect(final int template, final int action, final int extra, final int posX, final int posY, final boolean visible)
    {
        final AnimatedSprite effect = new AnimatedSprite();
        effect.setTemplate(GameUtil.effectTemplates[template]);
        effect.setAction(action);
        effect.extra = extra;
        effect.posX = posX;
        effect.posY = posY;
        effect.visible = visible;
        GameUtil.effectsList.addElement(effect);
    }

    /**
     * Removes only the first effect whose extra matches. Any later effects with the same id
     * remain.
     */
    public static void removeEffect(final int extra)
    {
        for (int i = 0; i < GameUtil.effectsList.size(); ++i)
        {
            if (((AnimatedSprite)GameUtil.effectsList.elementAt(i)).extra == extra)
            {
                GameUtil.effectsList.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Runs once when GameUtil is first used, after the field initializers above. It sets defaults
     * for the shared state, builds the lookup tables and reads the resource strings.
     */
    static
    {
        (new int[1][])[0] = new int[]
        {
            20, 1000
        };
        GameUtil.scriptRunner = null;
        GameUtil.isPaused = false;
        GameUtil.stageMenu = null;
        GameUtil.isLoading = false;
        GameUtil.isGameOver = false;
        GameUtil.isRunning = true;
        GameUtil.stageIndex = 0;
        GameUtil.mode = 0;
        GameUtil.isFading = false;
        GameUtil.isPlayerTurn = false;
        GameUtil.difficulty = 1;
        GameUtil.scrollOffset = 0;
        GameUtil.roundLimit = 300;
        GameUtil.lastInput = 0;
        GameUtil.isMapLoaded = false;
        GameUtil.isAutoPlay = false;
        GameUtil.statusText = null;
        GameUtil.leavingStage = false;
        GameUtil.isTutorial = false;
        GameUtil.player = null;
        GameUtil.actionMode = 0;
        GameUtil.subMode = 0;
        GameUtil.focusUnit = null;
        GameUtil.companion = null;
        GameUtil.drawCount = 0;
        GameUtil.enemyCount = 0;
        // The camera starts 24 pixels in from the map's top-left corner on both axes.
        GameUtil.cameraX = 24;
        GameUtil.cameraY = 24;
        GameUtil.shakeOffset = 0;
        GameUtil.pendingChoice = 0;
        GameUtil.isChoicePending = false;
        GameUtil.comboCount = 0;
        GameUtil.comboIdleFrames = 0;
        GameUtil.turnTimer = 0;
        GameUtil.waitFrames = 0;
        GameUtil.dirIndex = 0;
        GameUtil.bagScreen = null;
        // Two rows of 51 values each, indexed 0 to 50. In the second row each value equals its
        // index.
        levelTable = new byte[][]
        {
            {
                14, 15, 16, 17, 18, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15, 16, 17, 19, 21,
                21, 23, 23, 24, 25, 25, 26, 27, 28, 29,
                30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
                40, 41, 42, 43, 44, 45, 46, 47, 48, 49,
                50
            }, {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
                30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
                40, 41, 42, 43, 44, 45, 46, 47, 48, 49,
                50
            }
        };
        GameUtil.attackStage = 0;
        GameUtil.bossA = null;
        GameUtil.bossB = null;
        GameUtil.enemyPool = new ImageAsset[3];
        GameUtil.effectPool = new AnimatedSprite[3];
        GameUtil.spawnTemplate = null;
        GameUtil.effectBuffer = new AnimatedSprite[2];
        GameUtil.weaponTemplateA = null;
        GameUtil.weaponTemplateB = null;
        GameUtil.weaponTemplateC = null;
        GameUtil.weaponTemplateD = null;
        GameUtil.tutorialPet = null;
        GameUtil.itemTemplateA = null;
        GameUtil.cursorEffect = null;
        GameUtil.itemTemplateB = null;
        GameUtil.itemTemplateC = null;
        GameUtil.itemTemplateD = null;
        GameUtil.itemTemplateE = null;
        GameUtil.skillTemplates = new ImageAsset[10];
        GameUtil.trapTemplates = new ImageAsset[4];
        GameUtil.monsterTemplates = new ImageAsset[15];
        GameUtil.bossTemplate = null;
        GameUtil.stageTemplates = new ImageAsset[20];
        GameUtil.hazardTemplates = new ImageAsset[20];
        GameUtil.effectUnitA = null;
        GameUtil.effectUnitB = null;
        GameUtil.effectUnits = new AnimatedSprite[3];
        GameUtil.effectUnitC = null;
        GameUtil.effectUnitD = null;
        GameUtil.petEffect = null;
        GameUtil.iconDrawer = null;
        GameUtil.cursorUnit = null;
        GameUtil.overallTimer = 0;
        GameUtil.elapsedTicks = 0;
        GameUtil.statTable = new int[4][5];
        GameUtil.hudEffects = new AnimatedSprite[3];
        GameUtil.isNightMode = false;
        GameUtil.isPaletteSwapped = false;
        GameUtil.isLocked = false;
        GameUtil.isCombatLocked = false;
        GameUtil.isSkipping = false;
        GameUtil.messageTimer = 0;
        GameUtil.hasNewMessage = false;
        GameUtil.messageIndex = 0;
        GameUtil.lastGainAmount = 0;
        GameUtil.baseSpeed = 1;
        GameUtil.maxLevel = 20;
        final int[] colors = {
            16711680, 16776960, 16777215, 65280, 65535, 255, 16711935
        };
        GameUtil.lastHitTarget = 0;
        GameUtil.isInputLocked = false;
        GameUtil.music = null;
        GameUtil.pageIndex = 0;
        GameUtil.pageCount = 0;
        GameUtil.rowCount = 0;
        final byte[] array = {
            0, 1, 2, 3, 4, 5, 6
        };
        // Reading /res/res.txt happens during class initialization, so the first access to
        // GameUtil performs this file read.
        resourceStrings = loadResourceLines("/res/res.txt");
        GameUtil.random = new Random();
        GameUtil.animState = 0;
        GameUtil.animFrames = null;
        // Ninety-one entries, one per whole degree from 0 to 90. sinFixed, cosFixed and
        // computeAngle read them, and computeAngle's cutoffs 143 and 16382 are derived from them.
        sineTable = new short[]
        {
            0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562,
            2844, 3126, 3406, 3684, 3963, 4240, 4515, 4790, 5062, 5332,
            5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942,
            8192, 8437, 8681, 8922, 9161, 9397, 9630, 9859, 10085, 10310,
            10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983, 12174, 12365,
            12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044,
            14188, 14329, 14465, 14598, 14725, 14848, 14966, 15081, 15191, 15296,
            15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964, 16025, 16082,
            16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380,
            16384
        };
        GameUtil.bossSpawnTimer = 0;
        GameUtil.stageType = 0;
        GameUtil.lastStageType = 0;
        GameUtil.tileMapA = null;
        GameUtil.tileMapB = null;
        final int[][] array2 = {
            {
                255, 0, 0
            }, {
                255, 255, 0
            }, {
                0, 255, 0
            }, {
                0, 255, 255
            }, {
                255, 0, 255
            }
        };
        GameUtil.visibleIndices = null;
        // Every visible position starts free at -1, which insertUnit relies on to find reusable
        // entries.
        for (int i = 0; i < GameUtil.visibleUnitIds.length; ++i)
        {
            GameUtil.visibleUnitIds[i] = -1;
        }
        GameUtil.nearestIndex = 0;
        GameUtil.heroTemplate = null;
        GameUtil.heroTemplates = null;
        GameUtil.healthThreshold = 50;
        GameUtil.energyThreshold = 50;
        GameUtil.textScrollOffsets = new int[]
        {
            0, 0, 0
        };
        // The three spawn queues hold 50, 30 and 50 entries, and each count starts at 0.
        GameUtil.spawnQueueA = new int[50][];
        GameUtil.spawnQueueACount = 0;
        GameUtil.spawnQueueB = new int[30][];
        GameUtil.spawnQueueBCount = 0;
        GameUtil.spawnQueueC = new int[50][];
        GameUtil.spawnQueueCCount = 0;
        // One hundred map rows, each with a slot index and a flag written by spawnUnit.
        GameUtil.mapData = new short[100][2];
        GameUtil.unitCount = 0;
        GameUtil.unitSearchStart = 0;
        GameUtil.dialogObjA = null;
        GameUtil.dialogObjB = null;
        GameUtil.objectCount = 0;
        GameUtil.objectSearchStart = 0;
        GameUtil.messageCount = 0;
        GameUtil.messageSearchStart = 0;
        GameUtil.projectileCount = 0;
        GameUtil.projectileSearchStart = 0;
        // Both projectile index lists start with every entry free. projectileCountA and
        // projectileCountB are already 0 from their field initializers.
        clearProjectileSlots();
        GameUtil.visibleCount = 0;
        // Twelve drop tables, chosen by index in spawnDropsAt. Each row pairs an item id with a
        // chance out of 10000 before luck is added.
        GameUtil.dropTables = new int[][][]
        {
            {
                {
                    113, 132
                }, {
                    114, 132
                }, {
                    100, 132
                }, {
                    101, 132
                }, {
                    107, 132
                }, {
                    108, 132
                }, {
                    144, 196
                }, {
                    128, 196
                }, {
                    131, 196
                }, {
                    184, 1196
                }, {
                    134, 396
                }
            }, {
                {
                    113, 232
                }, {
                    114, 232
                }, {
                    100, 232
                }, {
                    101, 232
                }, {
                    107, 232
                }, {
                    108, 232
                }, {
                    144, 200
                }, {
                    128, 400
                }, {
                    131, 400
                }, {
                    184, 2196
                }, {
                    134, 596
                }
            }, {
                {
                    115, 132
                }, {
                    116, 132
                }, {
                    102, 132
                }, {
                    103, 132
                }, {
                    109, 132
                }, {
                    110, 132
                }, {
                    163, 296
                }, {
                    134, 1396
                }, {
                    144, 338
                }, {
                    130, 238
                }, {
                    133, 238
                }
            }, {
                {
                    115, 232
                }, {
                    116, 232
                }, {
                    102, 232
                }, {
                    103, 232
                }, {
                    109, 232
                }, {
                    110, 232
                }, {
                    163, 496
                }, {
                    134, 2396
                }, {
                    144, 494
                }, {
                    130, 294
                }, {
                    133, 294
                }
            }, {
                {
                    117, 232
                }, {
                    118, 232
                }, {
                    104, 232
                }, {
                    105, 232
                }, {
                    111, 232
                }, {
                    112, 232
                }, {
                    144, 555
                }, {
                    130, 455
                }, {
                    133, 455
                }, {
                    163, 1909
                }
            }, {
                {
                    117, 232
                }, {
                    118, 232
                }, {
                    104, 232
                }, {
                    105, 232
                }, {
                    111, 232
                }, {
                    112, 232
                }, {
                    144, 655
                }, {
                    130, 455
                }, {
                    133, 455
                }, {
                    163, 2909
                }
            }, {
                {
                    144, 2000
                }, {
                    130, 2000
                }, {
                    133, 2000
                }, {
                    185, 2000
                }, {
                    145, 500
                }
            }, {
                {
                    144, 2000
                }, {
                    130, 2000
                }, {
                    133, 2000
                }, {
                    185, 2000
                }, {
                    145, 500
                }
            }, {
                {
                    144, 2000
                }, {
                    130, 2000
                }, {
                    133, 2000
                }, {
                    146, 500
                }, {
                    145, 2500
                }
            }, {
                {
                    144, 2000
                }, {
                    130, 2000
                }, {
                    133, 2000
                }, {
                    146, 500
                }, {
                    145, 2500
                }
            }, {
                {
                    144, 2000
                }, {
                    130, 2000
                }, {
                    133, 2000
                }, {
                    146, 2500
                }, {
                    145, 2500
                }
            }, {
                {
                    144, 2000
                }, {
                    133, 2000
                }, {
                    130, 2000
                }, {
                    146, 2500
                }, {
                    145, 2500
                }
            }
        };
        // Three tables in the same {itemId, chance} layout as dropTables.
        GameUtil.bossDropTables = new int[][][]
        {
            {
                {
                    144, 500
                }, {
                    131, 2000
                }, {
                    128, 2000
                }
            }, {
                {
                    144, 1000
                }, {
                    133, 500
                }, {
                    130, 500
                }, {
                    115, 232
                }, {
                    116, 232
                }, {
                    102, 232
                }, {
                    103, 232
                }, {
                    109, 232
                }, {
                    110, 232
                }, {
                    163, 496
                }, {
                    134, 2396
                }
            }, {
                {
                    144, 2000
                }, {
                    133, 2000
                }, {
                    130, 2000
                }, {
                    117, 232
                }, {
                    118, 232
                }, {
                    104, 232
                }, {
                    105, 232
                }, {
                    111, 232
                }, {
                    112, 232
                }, {
                    163, 2496
                }
            }
        };
        pngChunkHeaders = new short[][]
        {
            {
                137, 80, 78, 71, 13, 10, 26, 10, 0, 0,
                0, 13, 73, 72, 68, 82
            }, {
                80, 76, 84, 69
            }, {
                116, 82, 78, 83
            }, {
                1, 116, 82, 78, 83, 0, 64, 230, 216, 102
            }, {
                73, 68, 65, 84
            }, {
                73, 69, 78, 68, 174, 66, 96, 130
            }
        };
        GameUtil.crcTable = null;
        GameUtil.loadProgress = 0;
        GameUtil.loadStep = 0;
        GameUtil.weatherType = 0;
        GameUtil.scrollSpeed = 0;
        GameUtil.goalPercent = 100;
        GameUtil.textColor = 0;
        GameUtil.helpIndex = -1;
        GameUtil.helpLines = null;
        GameUtil.helpIcons = null;
        GameUtil.listScroll = 0;
        // The line height is copied once at class initialization, so later changes in TextMetrics
        // do not reach drawHelpList.
        GameUtil.lineHeight = TextMetrics.lineHeight;
        // The eleven entries line up with the eleven achievementDone flags made by
        // initAchievementFlags. Indices 6 and 7 are the ones upgradeItem unlocks.
        GameUtil.achievementTexts = new String[][]
        {
            {
                "\u6211\u662f\u5fa1\u59d0", "\u7075\u68a6\u7b49\u7ea7\u5230\u8fbe20\u7ea7"
            }, {
                "\u6211\u662f\u5973\u738b", "\u7075\u68a6\u7b49\u7ea7\u5230\u8fbe40\u7ea7"
            }, {
                "\u5976\u5988\u75bc\u4f60", "\u4e3b\u89d2\u751f\u547d\u503c\u5230\u8fbe30000"
            }, {
                "\u5deb\u529b\u7206\u53d1", "\u4e3b\u89d2\u6cd5\u529b\u503c\u5230\u8fbe15000"
            }, {
                "\u66b4\u529b\u5236\u80dc", "\u4e3b\u89d2\u653b\u51fb\u529b\u5230\u8fbe3000"
            }, {
                "\u6253\u4e0d\u6b7b\u6211", "\u4e3b\u89d2\u9632\u5fa1\u503c\u5230\u8fbe500"
            }, {
                "\u521d\u9732\u950b\u8292", "\u4e3b\u89d2\u62e5\u6709\u4e00\u4ef6+5\u7684\u6b66\u5668"
            }, {
                "\u964d\u4e16\u795e\u5175", "\u4e3b\u89d2\u62e5\u6709\u4e00\u4ef6+10\u7684\u6b66\u5668"
            }, {
                "\u534e\u4e3d\u65a9\u6740", "\u4e3b\u89d2\u6218\u6597\u65f6\u8fde\u51fb\u6570\u8fbe\u5230500"
            }, {
                "\u75af\u72c2\u5c60\u622e", "\u4e3b\u89d2\u6218\u6597\u65f6\u8fde\u51fb\u6570\u8fbe\u52301000"
            }, {
                "\u5bcc\u7532\u5929\u4e0b", "\u4e3b\u89d2\u80cc\u5305\u5185\u7684\u91d1\u94b1\u6570\u8fbe\u5230100000"
            }
        };
        // The achievement arrays stay null until initAchievementFlags or initAchievementFlagsA
        // runs.
        GameUtil.achievementFlagsA = null;
        GameUtil.achievementDone = null;
        GameUtil.achievementFlagsB = null;
        GameUtil.achievementCount = 0;
        GameUtil.barSegments = 10;
        GameUtil.barSegmentsMax = GameUtil.barSegments;
        GameUtil.bgAnimStep = 0;
        GameUtil.isBgAnimating = false;
        // Direction codes: up 0, down 1, left 2, right 3.
        GameUtil.dirUp = 0;
        GameUtil.dirDown = 1;
        GameUtil.dirLeft = 2;
        GameUtil.dirRight = 3;
        GameUtil.effectsList = null;
        GameUtil.effectTemplates = null;
    }
}
