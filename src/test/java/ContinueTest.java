/*
 * Saves a chosen game state straight through GameCanvas.saveGame. It then checks that new game
 * asks before clearing the save and that continue restores every field that was set. Finally it
 * turns in quest 5 and follows the credits back to town. The second test relies on the first
 * leaving the player in town.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Continue from a save made by GameCanvas.saveGame, and the ending credits after the last quest. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest extends GameHarness
{
    @Test
    public void a_continueRestoresTheSaveAndEntersTown()
    {
        toMainMenu();
        // Each value set here is asserted again after continue.
        GameStats.baseLevel = 7;
        GameStats.money = 4321;
        GameStats.crystals = 66;
        GameUtil.bagScreen.mainGrid.addItems(new ItemData(140), 3);
        GameUtil.bagScreen.petGrid.pages[1].add(new ItemData(177));
        GameUtil.bagScreen.getGearItem(0).stats.requiredLevel = 4;
        QuestScript.quests[0].status = 3;
        ScriptRunner.scripts[0][0][2] = 1;
        GameUtil.unlockAchievement((byte)10);
        GameCanvas.saveGame();
        // shows the main menu again, as the pause menu's "quit" does
        canvas.changeScreen(canvas.menuScreen, (byte)1, (byte)-1);
        waitForScreen(canvas.menuScreen, 1);
        // After the save, the menu cursor rests on entry 1, the entry that continue uses below.
        assertEquals(1, canvas.menuScreen.cursor);

        // UP then FIRE on entry 0 opens a confirmation (subState 1), and the right soft key
        // cancels it so the save survives; DOWN and FIRE then continue.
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
        assertEquals(4321, GameStats.money);
        assertEquals(66, GameStats.crystals);
        assertEquals(3, GameUtil.bagScreen.mainGrid.countOf(140));
        assertEquals(177, GameUtil.bagScreen.petGrid.pages[1].items[0].itemId);
        assertEquals(4, GameUtil.bagScreen.getGearItem(0).stats.requiredLevel);
        assertEquals(3, QuestScript.quests[0].status);
        assertEquals(1, ScriptRunner.scripts[0][0][2]);
        assertTrue("the achievement is still done", GameUtil.achievementDone[10]);
        assertEquals(1, GameUtil.achievementCount);
    }

    @Test
    public void b_lastQuestTurnedInOpensTheEndingCredits()
    {
        // With quests 0 to 4 finished and quest 5 accepted with its first counter at 1, option 1
        // of NPC 1 turns quest 5 in. This plays dialog11 and marks the quest finished.
        for(int i = 0; i < 5; i++)
            QuestScript.quests[i].status = 4;
        QuestScript.quests[5].status = 3;
        QuestScript.quests[5].conditions[0].params[2] = 1;
        waitFor("the town's NPCs", () -> GameUtil.dialogObjA != null);
        TownHarness.npcOption(1, 1);
        press(FIRE);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 8);
        assertEquals("dialog11", GameUtil.dialogName);
        assertEquals(4, QuestScript.quests[5].status);
        // Dialogue pages are passed with FIRE until the title screen reaches state 7. A falling
        // scrollOffset over five frames shows the credits scrolling, and the right soft key
        // returns to town.
        waitFor("the credits", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return canvas.currentScreen == canvas.titleScreen && canvas.titleScreen.state == 7;
        });
        int offset = GameUtil.scrollOffset;
        frames(5);
        assertTrue(GameUtil.scrollOffset < offset);
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 19);
    }
}
