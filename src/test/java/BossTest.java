/*
 * Plays the stage 15 and stage 8 boss fights through key presses, checking attacks, movement,
 * drops, quest dialogues and the return to town. The tests share the static boss, so
 * c_bossBeatenAndScript94 finishes the fight that b_arrivalDialogueAndBoss92OfStage8 starts, which
 * the name order guarantees.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The bosses of stages 15 and 8: their fights, their ends, their drops, the arrival dialogue and script 94. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest extends StageHarness
{
    private static Enemy2 boss;

    /** Arrives in the stage as a next-stage door of the stage before leads there. */
    private static void arrive(int stage)
    {
        // Sets the stage being left and the leaving flag, then waits until the stage is loaded and
        // the game screen is in state 1.
        GameUtil.lastStageType = (byte)stage;
        GameUtil.spawnSide = 0;
        GameUtil.leavingStage = true;
        waitFor("stage " + stage, () -> GameUtil.stageType == stage && canvas.gameScreen.state == 1);
    }

    private static void fight(int type)
    {
        settle();
        boss = null;
        // Keeps the last unit of the type; the test fails if none is present.
        for(int i = 0; i < GameUtil.units.length; i++)
            if(GameUtil.units[i] != null && GameUtil.units[i].type == type)
                boss = GameUtil.units[i];
        assertNotNull(boss);
        int x = boss.posX, hp = GameUtil.player.health;
        waitFor("the boss attacks", () -> GameUtil.player.health < hp);
        assertTrue("the boss moves", boss.posX != x);
    }

    /** Lets the skills land on the boss, whose health is set to one blow. */
    private static void beat()
    {
        // Whenever the player is in action 1 and the boss still stands, energy is refilled and
        // skill keys 9 and 7 are pressed, until the boss's action becomes -1.
        boss.health = 1;
        waitFor("the boss beaten", () -> {
            if(boss.action != -1 && GameUtil.player.action == 1)
            {
                GameUtil.player.energy = GameUtil.player.maxEnergy;
                press('9');
                press('7');
            }
            return boss.action == -1;
        });
    }

    @Test
    public void a_boss91OfStage15()
    {
        enterFirstStage();
        arrive(15);
        fight(91);
        // Quest 1 is accepted before the kill, and the defeat must then open the dialogue named 1.
        QuestScript.quests[1].status = 3;
        beat();
        waitFor("its item", () -> GameUtil.bagScreen.petGrid.pages[2].items[0] != null);
        assertEquals(151, GameUtil.bagScreen.petGrid.pages[2].items[0].itemId);
        waitFor("the quest's dialogue", () -> canvas.gameScreen.state == 8);
        assertEquals("1", GameUtil.dialogName);
        settle();
    }

    @Test
    public void b_arrivalDialogueAndBoss92OfStage8()
    {
        // With quest 0 accepted, arriving must open dialogue 6, whose text file must be on the
        // classpath.
        QuestScript.quests[0].status = 3;
        arrive(8);
        waitForScreen(canvas.gameScreen, 8);
        assertEquals("6", GameUtil.dialogName);
        assertNotNull("its text is shipped", BossTest.class.getResourceAsStream("/res/6.txt"));
        fight(92);
    }

    @Test
    public void c_bossBeatenAndScript94()
    {
        beat();
        waitFor("the pet item", () -> GameUtil.bagScreen.petGrid.pages[1].items[0] != null);
        assertEquals(150, GameUtil.bagScreen.petGrid.pages[1].items[0].itemId);
        // Script 94 must add exactly one item 169 before the player ends in town (stage 99, state
        // 19); dialogue screens in state 8 are passed with FIRE on the way.
        int count = GameUtil.bagScreen.mainGrid.countOf((short)169);
        waitFor("script 94 and the town", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return GameUtil.stageType == 99 && canvas.gameScreen.state == 19;
        });
        assertEquals(count + 1, GameUtil.bagScreen.mainGrid.countOf((short)169));
    }
}
