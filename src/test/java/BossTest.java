import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The boss of stage 8, reached through the doors of stages 1-7: its fight, its end and script 94. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest extends StageHarness
{
    private static Enemy2 boss;

    @Test
    public void a_bossFights()
    {
        enterFirstStage();
        takeDoor(1);
        waitFor("stage 1", () -> GameUtil.stageType == 1 && GameUtil.busy);
        settle();
        for(int stage = 2; stage <= 8; stage++)
        {
            final int next = stage;
            takeDoor(1);
            waitFor("stage " + next, () -> GameUtil.stageType == next && canvas.gameScreen.state == 1);
            settle();
        }
        for(int i = 0; i < GameUtil.units.length; i++)
            if(GameUtil.units[i] != null && GameUtil.units[i].type == 92)
                boss = GameUtil.units[i];
        assertNotNull(boss);
        int x = boss.posX, hp = GameUtil.player.health;
        waitFor("the boss attacks", () -> GameUtil.player.health < hp);
        assertTrue("the boss moves", boss.posX != x);
    }

    @Test
    public void b_bossBeatenAndScript94()
    {
        QuestScript.quests[0].status = 3;
        boss.health = 1;
        waitFor("the boss beaten", () -> {
            if(boss.action != -1 && GameUtil.player.action == 1)
            {
                press('9');
                press('7');
            }
            return boss.action == -1;
        });
        waitFor("the pet item", () -> GameUtil.hud.equipGrid.pages[1].items[0] != null);
        assertEquals(150, GameUtil.hud.equipGrid.pages[1].items[0].itemId);
        int count = GameUtil.hud.mainGrid.countOf((short)169);
        waitFor("script 94 and the town", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return GameUtil.stageType == 99 && canvas.gameScreen.state == 19;
        });
        assertEquals(count + 1, GameUtil.hud.mainGrid.countOf((short)169));
    }
}
