/*
 * Builds placed world objects. The constructor picks a start animation from the kind code, or an
 * NPC menu for kinds 10 to 12. Every instance shares one lazily loaded "object" template. tick
 * dispatches each frame by kind to a MobBrain routine or, by default, just advances the animation.
 * draw skips kinds 0 and 51. startNew and loadSaved choose the NPC menu for a fresh or a restored
 * game.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor
{

    public int params[];
    public int script[][];
    public boolean triggered;
    public int retryCount;
    public int startFrame;
    public byte menuItems[];
    public int dialogId;
    /**
     * One menu row for each NPC kind 10, 11 and 12. startNew rebuilds the row without its entry 1.
     */
    private static final byte npcMenus[][] = {
        {
            0, 1, 2, 4, 5
        }, {
            0, 1, 3, 7
        }, {
            0, 1, 6, 8, 5
        }
    };

    public Enemy(int x, int y, short kind, int params[])
    {
        posX = x;
        posY = y;
        type = kind;
        this.params = params;
        switch(kind)
        {
        case 10:
        case 11:
        case 12:
            // type was set just above, so type - 10 indexes rows 0 to 2. Kind 11, for example,
            // gets row 1 and dialogId 21.
            menuItems = npcMenus[type - 10];
            dialogId = 10 + kind;
            break;

        case 18:
            startFrame = 0;
            break;

        case 50:
            startFrame = 1;
            break;

        case 42:
            startFrame = 2;
            break;

        case 52:
            startFrame = 5;
            break;

        default:
            startFrame = 6;
            break;
        }
        // Built by the first instance and reused by every later one.
        if(GameUtil.spawnTemplate == null)
            GameUtil.spawnTemplate = new ImageAsset("object");
        setTemplate(GameUtil.spawnTemplate);
        setAction(startFrame);
    }

    public Enemy(int x, int y, short kind, int script[][], int params[])
    {
        this(x, y, kind, params);
        this.script = script;
    }

    public final void setAction(byte newAction)
    {
        action = newAction;
    }

    public final boolean tick()
    {
        switch(type)
        {
        case 0:
            MobBrain.checkSpawnRange(this);
            break;

        case 10:
        case 11:
        case 12:
            // Only kinds 10 to 12 and 18 pass the brain's result back. Every other kind returns
            // false.
            return MobBrain.markReachable(this);

        case 18:
            return MobBrain.processItemUse(this);

        case 42:
            MobBrain.spawnDrops(this);
            break;

        case 50:
            MobBrain.collectItem(this);
            break;

        case 51:
            MobBrain.destroyOnHit(this);
            break;

        default:
            nextFrame();
            break;
        }
        return false;
    }

    public final void draw(Graphics g)
    {
        if(type != 0 && type != 51)
            draw(g, getScreenX(), getScreenY());
    }

    public final void startNew()
    {
        // Valid only for types 10 to 12. Copies the row without entries equal to 1, so {0, 1, 2,
        // 4, 5} becomes {0, 2, 4, 5}. The new array is one shorter, which matches each row because
        // each holds exactly one 1.
        byte full[] = npcMenus[type - 10];
        menuItems = new byte[full.length - 1];
        for(int i = 0, j = 0; i < full.length; i++)
            if(full[i] != 1)
                menuItems[j++] = full[i];

    }

    public final void loadSaved()
    {
        // Assigns the static row itself, so menuItems and npcMenus share one array.
        menuItems = npcMenus[type - 10];
    }

    public final void enter(StagePlayScreen screen)
    {
        GameUtil.bagScreen.enterState(5);
        screen.enterState((byte)16);
    }
}
