import org.junit.Before;
import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;

/** Enters the town by continuing from a save and drives its NPC menus and the bag. */
public abstract class TownHarness extends GameHarness
{
    static final int MERCHANT = 0, SMITH = 2;

    @BeforeClass
    public static void enterTown()
    {
        continueFromSave();
        frames(5);
    }

    @Before
    public void backInTown()
    {
        for(int i = 0; i < 5 && canvas.gameScreen.state != 19; i++)
        {
            frames(10);
            press(SOFT_RIGHT);
        }
    }

    static void keys(int... codes)
    {
        for(int code : codes)
            press(code);
    }

    /** Opens the NPC menu of the NPC at index npc (0 merchant, 1 teleporter, 2 smith) and fires option row. */
    static void npcOption(int npc, int row)
    {
        for(int i = 0; i < 3 && npcIndex() != npc; i++)
            press(RIGHT);
        press(FIRE);
        assertEquals(5, GameUtil.bagScreen.state);
        for(int i = 0; i < row; i++)
            press(DOWN);
        press(FIRE);
    }

    static int npcIndex()
    {
        return GameUtil.dialogObjA.type == 10 ? 0 : GameUtil.dialogObjA.type == 12 ? 1 : 2;
    }

    /** Moves the bag cursor right until it stands on the item. */
    static void pick(int id)
    {
        for(int i = 0; i < 12 && (GameUtil.bagScreen.selectedItem == null || GameUtil.bagScreen.selectedItem.itemId != id); i++)
            press(i < 6 ? LEFT : RIGHT);
    }

    static void leave()
    {
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 19);
    }

    static int count(int id)
    {
        return GameUtil.bagScreen.mainGrid.countOf(id);
    }

    /** Confirms the yes/no box the code shows. */
    static void yes()
    {
        keys(LEFT, FIRE);
    }
}
