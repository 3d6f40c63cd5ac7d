import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class StageMenu
{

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
    private StagePlayScreen input;
    public boolean active;
    private int selected;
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
        input = null;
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
        input = gamecanvas.screen;
    }

    public final void drawAndInput(Graphics g)
    {
        confirmed = false;
        Globals.current = selectItems[selected];
        drawScene(g);
        int nameIds[] = null;
        switch(Globals.current.kind)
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
        if(selected == 3)
            npcNameImages[nameIds[1]].draw(g, labelPos[selected][0] - 10, labelPos[selected][1] + 20, 17);
        else
            npcNameImages[nameIds[1]].draw(g, labelPos[selected][0], labelPos[selected][1] + 20, 17);
        if(confirmed)
            return;
        if(input.isPressed(GameCanvas.KEY_LEFT))
        {
            if(--selected < 0)
                selected = 2;
        } else
        if(input.isPressed(GameCanvas.KEY_RIGHT))
        {
            if(++selected > 2)
                selected = 0;
        } else
        if(input.isPressed((byte)17))
        {
            Globals.menu.open(0);
            input.setState((byte)16);
        } else
        if(input.isPressed((byte)18))
            input.setState((byte)0);
        else
        if(input.isPressed((byte)5) || input.isPressed((byte)14))
        {
            // Start fresh when no saved progress exists for the chosen stage
            SaveStore.open(Globals.current.kind);
            if(SaveStore.readInt(0) == 0)
                Globals.current.startNew();
            else
                Globals.current.loadSaved();
            Globals.current.enter(input);
        }
    }

    public final void drawScene(Graphics g)
    {
        background.draw(g, 0, 0, 20);
        Globals.arrowSprite.draw(g, actorPos[selected][0], actorPos[selected][1]);
        Globals.arrowSprite.nextFrame();
        int xs[] = {
            40, 205, 120
        };
        int ys[] = {
            191, 191, 155
        };
        playerActor.posX = Globals.toWorld(95 + Globals.viewX);
        playerActor.posY = Globals.toWorld(240 + Globals.viewY);
        playerActor.draw(g, 95, 240);
        playerActor.nextFrame();
        for(int i = 0; i < Globals.npcSprites.length; i++)
        {
            Globals.npcSprites[i].posX = Globals.toWorld(xs[i] + Globals.viewX);
            Globals.npcSprites[i].posY = Globals.toWorld(ys[i] + Globals.viewY);
            Globals.npcSprites[i].draw(g, xs[i], ys[i]);
            Globals.npcSprites[i].nextFrame();
        }

        input.drawOverlay(g);
    }

    public final void loadAssets()
    {
        resetFlags();
        active = false;
        selectItems[0] = createItem((short)10);
        selectItems[1] = createItem((short)12);
        selectItems[2] = createItem((short)11);
        Globals.reset();
        stageImages = new Sprite[12];
        for(int i = 0; i < stageImages.length; i++)
            stageImages[i] = Globals.loadSprite((new StringBuffer()).append("stage").append(i).append(".png").toString());

        background = Globals.loadSprite("tbackgroup.png");
        wordSelect = Globals.loadSprite("twordselect.png");
        placeLabel = Globals.loadSprite("tplacelable.png");
        npcWordImages = new Sprite[9];
        for(int j = 0; j < npcWordImages.length; j++)
        {
            // The last entry reuses the image of entry 6
            if(j == 8)
                npcWordImages[j] = npcWordImages[6];
            else
                npcWordImages[j] = Globals.loadSprite((new StringBuffer()).append("tnpcword").append(j).append(".png").toString());
        }

        npcNameImages = new Sprite[8];
        for(int k = 0; k < npcNameImages.length; k++)
            npcNameImages[k] = Globals.loadSprite((new StringBuffer()).append("tnpcname").append(k).append(".png").toString());

        if(Globals.playerAnim == null)
            Globals.playerAnim = new ImageAsset("player");
        Globals.npcAnims = new ImageAsset[3];
        Globals.npcAnims[0] = new ImageAsset("npc0");
        Globals.npcAnims[1] = new ImageAsset("npc1");
        Globals.npcAnims[2] = new ImageAsset("npc2");
        Globals.npcSprites = new AnimatedSprite[3];
        Globals.npcSprites[0] = new AnimatedSprite();
        Globals.npcSprites[1] = new AnimatedSprite();
        Globals.npcSprites[2] = new AnimatedSprite();
        Globals.npcSprites[0].setTemplate(Globals.npcAnims[0]);
        Globals.npcSprites[1].setTemplate(Globals.npcAnims[1]);
        Globals.npcSprites[2].setTemplate(Globals.npcAnims[2]);
        Globals.npcSprites[1].setTransform((byte)2);
        Globals.arrowAnim = new ImageAsset("arrow");
        Globals.arrowSprite = new AnimatedSprite();
        Globals.arrowSprite.setTemplate(Globals.arrowAnim);
        Globals.arrowSprite.playAnimation(1);
        playerActor = new AnimatedSprite();
        playerActor.setTemplate(Globals.playerAnim);
        playerActor.playAnimation(1);
        Globals.menu.placeRect = Globals.loadSprite("pplacerect.png");
        Globals.menu.placePhoto = Globals.loadSprite("pplacephoto.png");
        Globals.menu.placeSelect = Globals.loadSprite("pplaceselect.png");
        Globals.menu.tracker.reset();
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
        Globals.npcSprites = null;
        Globals.npcAnims = null;
        Globals.arrowSprite = null;
        Globals.arrowAnim = null;
        Globals.menu.placeRect = null;
        Globals.menu.placePhoto = null;
        Globals.menu.placeSelect = null;
    }

    private static Enemy createItem(short kind)
    {
        Enemy enemy;
        return enemy = new Enemy(0, 0, kind, null);
    }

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
        dataoutputstream.writeBoolean(confirmed);
    }

    public final void load(DataInputStream datainputstream)
        throws Exception
    {
        confirmed = datainputstream.readBoolean();
    }

}
