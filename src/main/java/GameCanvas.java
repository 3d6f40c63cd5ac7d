/*
 * Runs the game's frame loop and its key input. A thread started in showNotify repaints the
 * current screen about every frameDelay milliseconds. It stops once hideNotify or closeGame clears
 * the thread field. Key events go through a code-to-bit table into two masks: keysPressed, which
 * keeps a press until something clears it, and keysHeld, which is cleared on release. initAssets
 * loads the shared sprites and templates into static GameUtil fields and then calls reset.
 * loadGame and saveGame move the same fields, in the same order, to and from the record named
 * "save".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
    extends Canvas
    implements Runnable
{

    /**
     * Bit numbers in keysPressed and keysHeld. Each equals the index of its code in KEY_CODES:
     * index 10 holds -3, 11 holds -1, 12 holds -4, 13 holds -2, 14 holds -5 and 18 holds -7.
     */
    public static final byte KEY_LEFT = 10;
    public static final byte KEY_UP = 11;
    public static final byte KEY_RIGHT = 12;
    public static final byte KEY_DOWN = 13;
    public static final byte keyFire = 14;
    public static final byte keyBack = 18;
    /**
     * The index of each code is its bit number. The digits '0' to '9' are the character codes 48
     * to 57, and '*' and '#' are 42 and 35.
     */
    private static final int KEY_CODES[] = {
        48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -3, -1, -4, -2, -5, 42, 35, -6, -7
    };
    /**
     * Tables indexed by keyCode + 7, so codes -7 to 57 land in slots 0 to 64. Slots with no key
     * hold -1.
     */
    public static byte keyMaps[][] = {
        defaultKeyMap()
    };
    /**
     * Target length of one frame in milliseconds, used by run to pace the loop.
     */
    public static int frameDelay = 50;
    public static int loadStage;
    public static Font gameFont;
    public static int fontHeight;

    public GameMIDlet midlet;
    private Thread thread;
    public TitleScreen titleScreen;
    public MainMenuScreen menuScreen;
    public StagePlayScreen gameScreen;
    public BaseScreen currentScreen;
    /**
     * changeScreen records the screen that was active before the switch, along with a return state
     * chosen by the caller.
     */
    public BaseScreen releaseScreen;
    public byte releaseState;
    public byte nextState;
    /**
     * A bit set here stays set until hideNotify or a handler such as drawTextBox clears it.
     */
    public int keysPressed;
    public int keysHeld;
    public int loadingFrame;
    public String loadingLines[];
    public Sprite loadingImages[];
    public String tips[];
    public int textScroll;
    public SaveEntry helpLines[];
    public String aboutLines[];
    public ImageFactory dialog;
    public boolean initialized;
    public Sprite logoImages[];
    public Sprite mainBack;
    public Sprite menuWord;
    public Sprite menuArrow;
    public Sprite buttonIcons[];
    public Sprite menuSprites;
    public Sprite menuIcons[] = new Sprite[4];
    public Sprite hudFrame;
    public Sprite hpBar;
    public Sprite mpBar;
    public Sprite expBar;
    public Sprite numberFont;
    public Sprite labelFont;
    public Sprite counterBadge;
    public Sprite hudBottom;
    public Sprite bottomLeft;
    public Sprite bottomRight;
    public Sprite iconSheet;
    public Sprite fadeTile;
    public Sprite hitEffects[];
    public Sprite frameSetA[];
    public Sprite frameSetB[];
    public Sprite frameSetC[];

    public GameCanvas(GameMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = gameFont.getHeight();
        tips = new String[] {
            GameUtil.getResourceString(14), GameUtil.getResourceString(15), GameUtil.getResourceString(16)
        };
        gameScreen = new StagePlayScreen(this);
        menuScreen = new MainMenuScreen(this);
        titleScreen = new TitleScreen(this);
        currentScreen = titleScreen;
    }

    public final void run()
    {
        // The loop continues only while this thread is the recorded one. Setting thread to null,
        // or starting a new thread, ends this loop after its current frame.
        while(thread == Thread.currentThread())
        {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            GameUtil.frameCount++;
            // Sleeps for the rest of the frame. With frameDelay 50 and a 30 ms frame it waits 20
            // ms. An overrun still sleeps 1 ms.
            long wait = frameDelay - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    protected final void paint(Graphics g)
    {
        currentScreen.paint(g);
    }

    public final void showNotify()
    {
        // A thread is started only when none is recorded, so a repeated show does not launch a
        // second loop.
        if(thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void hideNotify()
    {
        // Ending the loop and clearing both masks means keys held at the moment of hiding do not
        // stay pressed afterwards.
        thread = null;
        keysPressed = 0;
        keysHeld = 0;
        currentScreen.update();
    }

    public final void changeScreen(BaseScreen screen, byte newState, byte releaseState)
    {
        releaseScreen = currentScreen;
        this.releaseState = releaseState;
        currentScreen = screen;
        screen.begin(newState);
    }

    private int keyBit(int keyCode)
    {
        // Codes outside -7..57 are resolved through the platform's game action and replaced by the
        // matching arrow or fire code. Any other action returns -1, which keyPressed and
        // keyReleased ignore.
        if(keyCode < -7 || keyCode > 57)
            switch(getGameAction(keyCode))
            {
            case UP:
                keyCode = -1;
                break;

            case DOWN:
                keyCode = -2;
                break;

            case LEFT:
                keyCode = -3;
                break;

            case RIGHT:
                keyCode = -4;
                break;

            case FIRE:
                keyCode = -5;
                break;

            default:
                return -1;
            }
        // In-range codes index the table directly. An in-range code with no mapping, such as 0,
        // also yields -1.
        return keyMaps[0][keyCode + 7];
    }

    protected final void keyPressed(int keyCode)
    {
        int bit = keyBit(keyCode);
        if(bit >= 0)
        {
            // A press sets both the press bit and the held bit. A release clears only the held
            // bit.
            keysPressed |= 1 << bit;
            keysHeld |= 1 << bit;
        }
    }

    protected final void keyReleased(int keyCode)
    {
        int bit = keyBit(keyCode);
        if(bit >= 0)
            keysHeld &= ~(1 << bit);
    }

    /**
     * held is shifted by the code's index and ORed in, so 1 sets the bit and 0 leaves keysHeld
     * unchanged. This method never clears a bit.
     */
    public final void holdKey(int keyCode, int held)
    {
        for(int i = 0; i < KEY_CODES.length; i++)
            if(KEY_CODES[i] == keyCode)
                keysHeld |= held << i;
    }

    public static byte[] emptyKeyMap()
    {
        // 65 slots cover key codes -7 to 57 after the +7 offset.
        byte table[] = new byte[65];
        for(int i = 0; i < table.length; i++)
            table[i] = -1;
        return table;
    }

    public static byte[] defaultKeyMap()
    {
        byte table[] = emptyKeyMap();
        for(int i = 0; i < KEY_CODES.length; i++)
            mapKey(KEY_CODES[i], (byte)i, table);
        return table;
    }

    public static void mapKey(int keyCode, byte bit, byte table[])
    {
        // No range check is made, so keyCode must lie within -7..57.
        table[keyCode + 7] = bit;
    }

    public static void fillScreen(Graphics g, int color, int rect[])
    {
        g.setColor(color);
        // A null rect fills the whole 240x320 screen. Otherwise rect is {x, y, width, height}.
        if(rect == null)
            g.fillRect(0, 0, 240, 320);
        else
            g.fillRect(rect[0], rect[1], rect[2], rect[3]);
    }

    public final void clearScreen(Graphics g)
    {
        fillScreen(g, 0, null);
    }

    public final void drawLines(Graphics g, String lines[], int x, int y, int h)
    {
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x, y - (lines.length - i) * h, 20);
    }

    public final void drawTextBox(Graphics g, Object lines[], int x, int y, int h, int color)
    {
        // Each up or down press scrolls one row within 0..lines.length - rows. Those press bits
        // are then cleared, so one press moves exactly one row. For example, 10 lines in a 4-row
        // box scroll from 0 to 6.
        int rows = h / fontHeight;
        if((keysPressed >>> KEY_UP & 1) == 1 && textScroll > 0)
            textScroll--;
        if((keysPressed >>> KEY_DOWN & 1) == 1 && textScroll < lines.length - rows)
            textScroll++;
        keysPressed &= ~(1 << KEY_UP | 1 << KEY_DOWN);
        g.setColor(color);
        // Entries are either SaveEntry rows of colored runs, which draw themselves, or plain
        // Strings.
        for(int i = textScroll; i < lines.length && i < textScroll + rows; i++)
            if(lines[i] instanceof SaveEntry)
                ((SaveEntry)lines[i]).draw(g, x, y + (i - textScroll) * fontHeight);
            else
                g.drawString((String)lines[i], x, y + (i - textScroll) * fontHeight, 20);
    }

    private static Sprite[] loadImages(String name, int count)
    {
        Sprite images[] = new Sprite[count];
        for(int i = 0; i < count; i++)
            images[i] = GameUtil.loadImage((new StringBuffer(name)).append(i).append(".png").toString());
        return images;
    }

    private static AnimatedSprite newSprite(ImageAsset template)
    {
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.setTemplate(template);
        return sprite;
    }

    /**
     * bagScreen, scriptRunner and stageMenu are created here. reset, loadGame and saveGame all use
     * them, so this must run first.
     */
    public final void initAssets()
    {
        buttonIcons = loadImages("softkey", 2);
        menuSprites = GameUtil.loadImage("menuwords.png");
        hudFrame = GameUtil.loadImage("hudframe.png");
        hpBar = GameUtil.loadImage("hudhp.png");
        mpBar = GameUtil.loadImage("hudmp.png");
        expBar = GameUtil.loadImage("hudexp.png");
        numberFont = GameUtil.loadImage("hudnumber.png");
        labelFont = GameUtil.loadImage("hudlabel.png");
        counterBadge = GameUtil.loadImage("hudcombo.png");
        hudBottom = GameUtil.loadImage("hudbottom.png");
        bottomLeft = GameUtil.loadImage("hudleft.png");
        bottomRight = GameUtil.loadImage("hudright.png");
        iconSheet = GameUtil.loadImage("icons.png");
        fadeTile = GameUtil.loadImage("fade.png");
        hitEffects = loadImages("hit", 3);
        frameSetA = loadImages("numbera", 11);
        frameSetB = loadImages("numberb", 11);
        frameSetC = loadImages("numberc", 11);
        GameUtil.heroTemplate = new ImageAsset("player");
        GameUtil.petAnimation = new ImageAsset("pet");
        GameUtil.petEffect = newSprite(GameUtil.petAnimation);
        GameUtil.iconDrawer = newSprite(new ImageAsset("icon"));
        GameUtil.tutorialPet = newSprite(new ImageAsset("arrow"));
        GameUtil.cursorEffect = newSprite(new ImageAsset("keyhint"));
        GameUtil.effectUnitA = newSprite(new ImageAsset("bosshand"));
        GameUtil.effectUnitB = newSprite(new ImageAsset("bosshand"));
        GameUtil.effectUnitC = newSprite(new ImageAsset("shadow"));
        GameUtil.effectUnits[0] = newSprite(new ImageAsset("mark"));
        GameUtil.healthBarSprite = newSprite(new ImageAsset("aura"));
        GameUtil.weaponTemplateA = new ImageAsset("weapona");
        GameUtil.weaponTemplateB = new ImageAsset("weaponb");
        GameUtil.weaponTemplateC = new ImageAsset("weaponc");
        GameUtil.heroTemplates = new ImageAsset[5];
        for(int i = 0; i < GameUtil.heroTemplates.length; i++)
            GameUtil.heroTemplates[i] = new ImageAsset("hero" + i);
        // Only skill slots 0, 1, 4 and 7 are given templates here.
        GameUtil.skillTemplates[0] = new ImageAsset("skill0");
        GameUtil.skillTemplates[1] = new ImageAsset("skill1");
        GameUtil.skillTemplates[4] = new ImageAsset("skill4");
        GameUtil.skillTemplates[7] = new ImageAsset("skill7");
        GameUtil.bagScreen = new BagScreen(gameScreen);
        GameUtil.bagScreen.loadImages();
        GameUtil.scriptRunner = new ScriptRunner(this);
        GameUtil.stageMenu = new StageMenu(this);
        // reset runs before initialized is set, so new-game values are in place by then.
        reset();
        initialized = true;
    }

    public final void reset()
    {
        GameUtil.bagScreen.initDefaultItems();
        GameUtil.initStartingItems();
        GameUtil.initAchievementFlags();
        GameUtil.initAchievementFlagsA();
        GameUtil.scriptRunner.reset();
        GameUtil.stageMenu.activate();
        // Starting stats for a new game. loadGame overwrites them.
        GameStats.baseLevel = 1;
        GameStats.exp = 0;
        GameStats.money = 10000;
        GameStats.crystals = 500;
        GameStats.baseStrength = 39;
        GameStats.baseStamina = 15;
        GameStats.baseAgility = 9;
        GameStats.baseLuck = 1000;
        GameUtil.player = new Enemy2(0, 0);
    }

    public static void loadGame()
    {
        try
        {
            // saveRecordStore(true, null, ...) supplies the stored bytes. Any exception is
            // swallowed, so fields already read keep their new values and the rest keep their old
            // ones.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameUtil.saveRecordStore(true, null, "save")));
            GameUtil.bagScreen.load(in);
            GameStats.baseLevel = in.readInt();
            GameStats.exp = in.readInt();
            GameStats.money = in.readInt();
            GameStats.crystals = in.readInt();
            GameStats.baseStrength = in.readInt();
            GameStats.baseStamina = in.readInt();
            GameStats.baseAgility = in.readInt();
            GameStats.baseLuck = in.readInt();
            GameUtil.achievementCount = in.readInt();
            // Reads as many flags as achievementDone currently holds, so that length must match
            // what saveGame wrote.
            for(int i = 0; i < GameUtil.achievementDone.length; i++)
                GameUtil.achievementDone[i] = in.readBoolean();
            ScriptRunner.load(in);
        }
        catch(Exception exception) { }
    }

    public static void saveGame()
    {
        try
        {
            // The write order must match loadGame exactly: bag, the eight stats, the achievement
            // count and flags, then script state.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            GameUtil.bagScreen.save(out);
            out.writeInt(GameStats.baseLevel);
            out.writeInt(GameStats.exp);
            out.writeInt(GameStats.money);
            out.writeInt(GameStats.crystals);
            out.writeInt(GameStats.baseStrength);
            out.writeInt(GameStats.baseStamina);
            out.writeInt(GameStats.baseAgility);
            out.writeInt(GameStats.baseLuck);
            out.writeInt(GameUtil.achievementCount);
            for(int i = 0; i < GameUtil.achievementDone.length; i++)
                out.writeBoolean(GameUtil.achievementDone[i]);
            ScriptRunner.save(out);
            GameUtil.saveRecordStore(false, bytes.toByteArray(), "save");
        }
        catch(Exception exception) { }
    }

    public final void closeGame()
    {
        // Clearing thread ends the run loop after its current frame.
        thread = null;
        if(GameUtil.music != null)
            GameUtil.music.stop();
    }
}
