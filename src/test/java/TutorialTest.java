/*
 * Tests that run in name order through the tutorial, each continuing from the game state the
 * previous one left. Each drives the game through inherited input helpers and polls the game's
 * static state in waitFor loops, pressing FIRE to page through dialogue until the expected flag,
 * map entry or screen state appears.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The tutorial scripts 88-93 of stages 0 and 1, from the new game to the town. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest extends StageHarness
{
    /** Walks right, answering dialogues, until a script starts. */
    private static void walkToScript()
    {
        // Holds right only while no script runs, so the walk stops as soon as GameUtil.busy turns
        // true.
        waitFor("a script", () -> {
            if(!GameUtil.busy)
                hold(RIGHT, 2);
            return GameUtil.busy;
        });
    }

    @Test
    public void a_walkInAndDialogue()
    {
        toMainMenu();
        press(FIRE);
        waitForScreen(canvas.titleScreen, 2);
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 1);
        int x = playerX();
        waitFor("the walk-in", () -> GameUtil.busy);
        // Key map slots are offset by 7, so key code -5 sits at slot 2; -1 there means the key is
        // locked.
        assertEquals("keys are locked", -1, GameCanvas.keyMaps[0][-5 + 7]);
        waitForScreen(canvas.gameScreen, 8);
        assertTrue("walked in by itself", playerX() > x + 50);
        press(FIRE);
        frames(3);
        assertEquals("fire turns the page", 8, canvas.gameScreen.state);
        press(FIRE);
        waitFor("the next dialogue", () -> canvas.gameScreen.state == 8 && "11".equals(GameUtil.dialogName));
        press(SOFT_RIGHT);
        waitFor("the hint", () -> !GameUtil.busy && GameUtil.helpIndex == 48);
        assertEquals("keys are free", 14, GameCanvas.keyMaps[0][-5 + 7]);
    }

    @Test
    public void b_dummy()
    {
        walkToScript();
        waitFor("the dummy", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return GameUtil.mapData[1][1] == 1 && GameUtil.helpIndex == 5;
        });
        // Same offset: the character '7' (55) is read from slot 62.
        assertEquals("7 stays locked", -1, GameCanvas.keyMaps[0]['7' + 7]);
        Enemy2 dummy = GameUtil.units[GameUtil.mapData[1][0]];
        int x = playerX();
        // Positions are stored shifted left by 7, so the pixel x is written back without its
        // fraction.
        GameUtil.player.posX = x << 7;
        ActionQueue align = new ActionQueue(GameUtil.scriptRunner, -1);
        align.add(4, new int[] {x});
        ActionQueue moveTo = new ActionQueue(GameUtil.scriptRunner, -1);
        // The move distance is the player's pixel x minus the dummy's pixel x.
        moveTo.add(5, new int[] {1, x - (dummy.posX >> 7)});
        // Each queue is run twice, and both must then be empty.
        align.run();
        moveTo.run();
        align.run();
        moveTo.run();
        assertTrue("a move to where the player stands ends at once", align.isEmpty() && moveTo.isEmpty());
        waitFor("the dummy beaten", () -> {
            // While action is 1, presses toward the dummy if the player faces away; the check
            // implies facing 2 is left.
            if(GameUtil.player.action == 1 && (dummy.posX < GameUtil.player.posX) != (GameUtil.player.facing == 2))
                press(dummy.posX < GameUtil.player.posX ? LEFT : RIGHT);
            press(FIRE);
            return GameUtil.mapData[1][1] == 0;
        });
        settle();
    }

    @Test
    public void c_itemAndKey7()
    {
        walkToScript();
        waitFor("item 177", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return GameUtil.bagScreen.getGearItem(0) != null && GameUtil.bagScreen.getGearItem(0).itemId == 177;
        });
        waitFor("key 7 asked for", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return GameUtil.helpIndex == 7;
        });
        press('7');
        settle();
    }

    @Test
    public void d_stage1AndTown()
    {
        // Relies on the earlier tests leaving the player in stage 0, left of the door.
        waitFor("the door", () -> {
            if(GameUtil.pairState[0] != 1)
                hold(RIGHT, 2);
            return GameUtil.pairState[0] == 1;
        });
        press(FIRE);
        waitFor("stage 1", () -> GameUtil.stageType == 1 && GameUtil.busy);
        settle();
        assertEquals("the pet egg", 0, GameUtil.actionMode);
        walkToScript();
        settle();
        walkToScript();
        waitFor("the town", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return GameUtil.stageType == 99 && canvas.gameScreen.state == 19;
        });
    }
}
