import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The first boss (stage 8): reached from the town through the teleport and the doors, beaten, then script 94 gives item 169. */
public class BossTest extends GameHarness
{
    @Test
    public void bossFightsIsBeatenAndScript94GivesItsItem()
    {
        waitFor("the main menu", () -> {
            if(canvas.currentScreen == canvas.titleScreen)
                press(FIRE);
            return canvas.currentScreen == canvas.menuScreen && canvas.menuScreen.state == 1;
        });
        QuestScript.quests[0].status = 3;
        QuestScript.quests[1].status = 3;
        GameStats.zeroBase = 40 * GameStats.baseAttack;
        continueFromSave();
        frames(5);
        for(int i = 0; i < 3 && GameUtil.dialogObjA.type != 12; i++)
            press(RIGHT);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        waitFor("stage 5", () -> GameUtil.stageType == 5 && canvas.gameScreen.state == 1);
        for(int stage = 6; stage <= 8; stage++)
        {
            int next = stage;
            waitFor("the player standing", () -> GameUtil.player.action == 1);
            walk(RIGHT, 8);
            waitFor("the player standing", () -> GameUtil.player.action == 1);
            GameUtil.spawnObject(GameUtil.player.posX >> 7, GameUtil.player.posY >> 7, (short)18, new int[] {1});
            waitFor("stage " + next, () -> {
                if(GameUtil.stageType == next - 1 && !GameUtil.isSaved && GameUtil.pairState[0] == 1 && GameUtil.pairState[1] == 1 && GameUtil.player.action == 1)
                    press(FIRE);
                return GameUtil.stageType == next && canvas.gameScreen.state == 1;
            });
        }
        waitForScreen(canvas.gameScreen, 8);
        Enemy2 boss = null;
        for(int i = 0; i < GameUtil.units.length; i++)
            if(GameUtil.units[i] != null && GameUtil.units[i].type == 92)
                boss = GameUtil.units[i];
        int health = GameUtil.player.health;
        int lowest = health;
        for(int i = 0; i < 700 && boss.action >= 0; i++)
        {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            int dx = (boss.posX - GameUtil.player.posX) >> 7;
            if((dx < 0) != (GameUtil.player.facing == 2))
                press(dx < 0 ? LEFT : RIGHT);
            if(Math.abs(dx) > 40)
                walk(dx < 0 ? LEFT : RIGHT, 3);
            else if((GameUtil.player.posY - boss.posY) >> 7 > 80)
            {
                press('1');
                press(FIRE);
            }
            else
                press(FIRE);
            lowest = Math.min(lowest, GameUtil.player.health);
        }
        assertTrue("the boss attacks", lowest < health);
        assertEquals("the boss is beaten", 0, boss.health);
        waitFor("script 94 gives item 169", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return GameUtil.hud.mainGrid.countOf((short)169) == 1;
        });
        waitFor("back in town", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return canvas.gameScreen.state == 19 && GameUtil.stageType == 99;
        });
    }

    private static void walk(int keyCode, int n)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        frames(n);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }
}
