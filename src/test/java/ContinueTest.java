import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Continue from a save made by GameCanvas.saveGame, and the ending credits after the last dialogue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest extends GameHarness
{
    @Test
    public void a_continueRestoresTheSaveAndEntersTown()
    {
        toMainMenu();
        GameStats.baseLevel = 7;
        GameStats.maxValue = 4321;
        GameStats.baseDefense = 66;
        GameUtil.hud.mainGrid.addItems(new ItemData(140), 3);
        GameUtil.hud.equipGrid.pages[1].add(new ItemData(177));
        GameUtil.hud.getPetItem(0).stats.requiredLevel = 4;
        QuestScript.quests[0].status = 3;
        ScriptRunner.scripts[0][0][2] = 1;
        GameCanvas.saveGame();
        // the pause menu's "quit" shows the main menu again this way
        canvas.changeScreen(canvas.menuScreen, (byte)1, (byte)-1);
        waitForScreen(canvas.menuScreen, 1);
        assertEquals(1, canvas.menuScreen.cursor);

        press(UP);
        press(FIRE);
        assertEquals("new game asks before clearing the save", 1, canvas.menuScreen.subState);
        press(SOFT_RIGHT);
        assertEquals(0, canvas.menuScreen.subState);
        press(DOWN);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 19);
        assertEquals(99, GameUtil.stageType);
        assertEquals(7, GameStats.baseLevel);
        assertEquals(4321, GameStats.maxValue);
        assertEquals(66, GameStats.baseDefense);
        assertEquals(3, GameUtil.hud.mainGrid.countOf(140));
        assertEquals(177, GameUtil.hud.equipGrid.pages[1].items[0].itemId);
        assertEquals(4, GameUtil.hud.getPetItem(0).stats.requiredLevel);
        assertEquals(3, QuestScript.quests[0].status);
        assertEquals(1, ScriptRunner.scripts[0][0][2]);
    }

    @Test
    public void b_endingCreditsAfterLastDialogueReturnToTown()
    {
        // what turning in the last quest sets (BagScreen)
        GameUtil.dialogName = "dialog11";
        GameUtil.dialogPending = true;
        waitForScreen(canvas.gameScreen, 8);
        press(SOFT_RIGHT);
        waitForScreen(canvas.titleScreen, 7);
        int offset = GameUtil.scrollOffset;
        frames(5);
        assertTrue(GameUtil.scrollOffset < offset);
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 19);
    }
}
