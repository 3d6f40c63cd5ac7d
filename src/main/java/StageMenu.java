/*
 * Stage-selection screen. loadAssets builds three selectable Enemy entries and loads images and
 * animations into its fields and GameUtil statics; unloadAssets drops them again. Each frame
 * drawAndInput draws the scene and the selected entry's name, then handles keys: left and right
 * cycle the selection, key 17 and back switch gameScreen states, and confirm starts or resumes the
 * chosen entry through QuestScript. confirmed is set by activate, persisted by save and load, and
 * decides in resetFlags whether every flag becomes false or true.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class StageMenu
{

    /**
     * Arrow position (x, y) per selection index; entries 2 and 3 are equal.
     */
    private static short actorPos[][] = {
        {
            13, 186
        }, {
            83, 135
        }, {
            179, 179
        }, {
            179, 179
        }
    };
    /**
     * Name-label position (x, y) per selection index.
     */
    private static short labelPos[][] = {
        {
            40, 121
        }, {
            120, 79
        }, {
            210, 121
        }, {
            210, 121
        }
    };
    private Sprite background;
    public Sprite wordSelect;
    public Sprite stageImages[];
    public Sprite placeLabel;
    public Sprite npcWordImages[];
    private Sprite npcNameImages[];
    private AnimatedSprite playerActor;
    private GameCanvas parent;
    private StagePlayScreen gameScreen;
    public boolean active;
    /**
     * Kept within 0 to 2 by the left and right key handling.
     */
    private int selected;
    /**
     * Entries in selection order: index 0 is built from kind 10, index 1 from kind 12 and index 2
     * from kind 11.
     */
    private Enemy selectItems[];
    private boolean confirmed;
    private boolean flags[];

    public StageMenu(GameCanvas gamecanvas)
    {
        background = null;
        wordSelect = null;
        stageImages = null;
        placeLabel = null;
        npcWordImages = null;
        npcNameImages = null;
        playerActor = null;
        parent = null;
        gameScreen = null;
        active = true;
        selected = 0;
        selectItems = new Enemy[3];
        confirmed = false;
        flags = (new boolean[] {
            true, true, true
        });
        String names[] = {
            "18", "16", "17"
        };
        byte order[] = {
            2, 1, 0
        };
        parent = gamecanvas;
        gameScreen = gamecanvas.gameScreen;
    }

    public final void drawAndInput(Graphics g)
    {
        confirmed = false;
        GameUtil.dialogObjA = selectItems[selected];
        drawScene(g);
        int nameIds[] = null;
        // Type 10 maps to name images {0, 1}, 11 to {2, 3} and 12 to {4, 5}; only the second image
        // of each pair is drawn.
        switch(GameUtil.dialogObjA.type)
        {
        case 10:
            nameIds = (new int[] {
                0, 1
            });
            break;

        case 11:
            nameIds = (new int[] {
                2, 3
            });
            break;

        case 12:
            nameIds = (new int[] {
                4, 5
            });
            break;
        }
        // Anchor 17 is HCENTER | TOP in MIDP, so the label is centred 20 pixels below labelPos;
        // index 3 is moved 10 pixels further left.
        if(selected == 3)
            npcNameImages[nameIds[1]].draw(g, labelPos[selected][0] - 10, labelPos[selected][1] + 20, 17);
        else
            npcNameImages[nameIds[1]].draw(g, labelPos[selected][0], labelPos[selected][1] + 20, 17);
        if(confirmed)
            return;
        // Only one key is handled per frame because of the else-if chain; the selection wraps, so
        // left from 0 goes to 2 and right from 2 goes to 0.
        if(gameScreen.consumeKeyAndClear(GameCanvas.KEY_LEFT))
        {
            if(--selected < 0)
                selected = 2;
        } else
        if(gameScreen.consumeKeyAndClear(GameCanvas.KEY_RIGHT))
        {
            if(++selected > 2)
                selected = 0;
        } else
        if(gameScreen.consumeKeyAndClear((byte)17))
        {
            GameUtil.bagScreen.enterState(0);
            gameScreen.enterState((byte)16);
        } else
        if(gameScreen.consumeKeyAndClear(GameCanvas.keyBack))
            gameScreen.enterState((byte)0);
        else
        if(gameScreen.consumeKeyAndClear((byte)5) || gameScreen.consumeKeyAndClear(GameCanvas.keyFire))
        {
            // Start fresh when no saved progress exists for the chosen stage
            QuestScript.select(GameUtil.dialogObjA.type);
            if(QuestScript.getQuestCount(0) == 0)
                GameUtil.dialogObjA.startNew();
            else
                GameUtil.dialogObjA.loadSaved();
            GameUtil.dialogObjA.enter(gameScreen);
        }
    }

    /**
     * Draws the background, arrow, player and NPCs, then the game screen overlay. Each sprite's
     * fixed-point position is set from its screen position plus the camera offset, so its world
     * position matches where it is drawn.
     */
    public final void drawScene(Graphics g)
    {
        background.draw(g, 0, 0, 20);
        GameUtil.arrowSprite.draw(g, actorPos[selected][0], actorPos[selected][1]);
        GameUtil.arrowSprite.nextFrame();
        int xs[] = {
            40, 205, 120
        };
        int ys[] = {
            191, 191, 155
        };
        playerActor.posX = GameUtil.toFixed(95 + GameUtil.cameraX);
        playerActor.posY = GameUtil.toFixed(240 + GameUtil.cameraY);
        playerActor.draw(g, 95, 240);
        playerActor.nextFrame();
        // npcSprites has three entries from loadAssets, matching the three xs and ys values.
        for(int i = 0; i < GameUtil.npcSprites.length; i++)
        {
            GameUtil.npcSprites[i].posX = GameUtil.toFixed(xs[i] + GameUtil.cameraX);
            GameUtil.npcSprites[i].posY = GameUtil.toFixed(ys[i] + GameUtil.cameraY);
            GameUtil.npcSprites[i].draw(g, xs[i], ys[i]);
            GameUtil.npcSprites[i].nextFrame();
        }

        gameScreen.drawOverlay(g);
    }

    /**
     * Must run before drawAndInput, which uses the sprites, images and selection entries created
     * here. resetFlags runs first, so it sees the current confirmed value.
     */
    public final void loadAssets()
    {
        resetFlags();
        active = false;
        selectItems[0] = createItem((short)10);
        selectItems[1] = createItem((short)12);
        selectItems[2] = createItem((short)11);
        GameUtil.reset();
        stageImages = new Sprite[12];
        for(int i = 0; i < stageImages.length; i++)
            stageImages[i] = GameUtil.loadImage((new StringBuffer()).append("stage").append(i).append(".png").toString());

        background = GameUtil.loadImage("tbackgroup.png");
        wordSelect = GameUtil.loadImage("twordselect.png");
        placeLabel = GameUtil.loadImage("tplacelable.png");
        npcWordImages = new Sprite[9];
        for(int j = 0; j < npcWordImages.length; j++)
        {
            // The last entry reuses the image of entry 6
            if(j == 8)
                npcWordImages[j] = npcWordImages[6];
            else
                npcWordImages[j] = GameUtil.loadImage((new StringBuffer()).append("tnpcword").append(j).append(".png").toString());
        }

        npcNameImages = new Sprite[8];
        for(int k = 0; k < npcNameImages.length; k++)
            npcNameImages[k] = GameUtil.loadImage((new StringBuffer()).append("tnpcname").append(k).append(".png").toString());

        // The hero template is kept when it already exists; unloadAssets does not clear it.
        if(GameUtil.heroTemplate == null)
            GameUtil.heroTemplate = new ImageAsset("player");
        GameUtil.npcAnims = new ImageAsset[3];
        GameUtil.npcAnims[0] = new ImageAsset("npc0");
        GameUtil.npcAnims[1] = new ImageAsset("npc1");
        GameUtil.npcAnims[2] = new ImageAsset("npc2");
        GameUtil.npcSprites = new AnimatedSprite[3];
        GameUtil.npcSprites[0] = new AnimatedSprite();
        GameUtil.npcSprites[1] = new AnimatedSprite();
        GameUtil.npcSprites[2] = new AnimatedSprite();
        GameUtil.npcSprites[0].setTemplate(GameUtil.npcAnims[0]);
        GameUtil.npcSprites[1].setTemplate(GameUtil.npcAnims[1]);
        GameUtil.npcSprites[2].setTemplate(GameUtil.npcAnims[2]);
        GameUtil.npcSprites[1].setTransform((byte)2);
        GameUtil.arrowAnim = new ImageAsset("arrow");
        GameUtil.arrowSprite = new AnimatedSprite();
        GameUtil.arrowSprite.setTemplate(GameUtil.arrowAnim);
        GameUtil.arrowSprite.setAction(1);
        playerActor = new AnimatedSprite();
        playerActor.setTemplate(GameUtil.heroTemplate);
        playerActor.setAction(1);
        GameUtil.bagScreen.slotFrame = GameUtil.loadImage("pplacerect.png");
        GameUtil.bagScreen.nameFrame = GameUtil.loadImage("pplacephoto.png");
        GameUtil.bagScreen.cursorFrame = GameUtil.loadImage("pplaceselect.png");
        QuestScript.update();
    }

    public final void unloadAssets()
    {
        selectItems[0] = null;
        selectItems[1] = null;
        selectItems[2] = null;
        stageImages = null;
        background = null;
        wordSelect = null;
        placeLabel = null;
        npcWordImages = null;
        npcNameImages = null;
        playerActor = null;
        GameUtil.npcSprites = null;
        GameUtil.npcAnims = null;
        GameUtil.arrowSprite = null;
        GameUtil.arrowAnim = null;
        GameUtil.bagScreen.slotFrame = null;
        GameUtil.bagScreen.nameFrame = null;
        GameUtil.bagScreen.cursorFrame = null;
    }

    /**
     * Builds a selection entry at position (0, 0) with a null last argument; drawAndInput reads
     * its type to choose name images and the quest.
     */
    private static Enemy createItem(short kind)
    {
        return new Enemy(0, 0, kind, null);
    }

    /**
     * confirmed true sets every flag to false; otherwise every flag is set to true.
     */
    private void resetFlags()
    {
        if(confirmed)
        {
            for(int i = 0; i < flags.length; i++)
                flags[i] = false;

        } else
        {
            for(int j = 0; j < flags.length; j++)
                flags[j] = true;

        }
    }

    public final void activate()
    {
        active = true;
        confirmed = true;
    }

    public final void save(DataOutputStream dataoutputstream)
        throws Exception
    {
        // Only confirmed is persisted, so load reads back exactly one boolean.
        dataoutputstream.writeBoolean(confirmed);
    }

    public final void load(DataInputStream datainputstream)
        throws Exception
    {
        confirmed = datainputstream.readBoolean();
    }

}
