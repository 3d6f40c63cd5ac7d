/*
 * Seeds a finished quest, experience just short of a level and a large purse, then continues from
 * the save into the town. The teleporter menu leads to stage 5, where attack beats the first
 * enemy. The kill's experience and a forced combo count are then checked against the player's
 * stats, the popup list and the achievement flags.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Growth: an enemy's experience brings the level-up popup and higher stats; the level, combo and money achievements unlock. */
public class GrowthTest extends GameHarness
{
    @Test
    public void levelUpRaisesStatsAndAchievementsUnlock()
    {
        toMainMenu();
        QuestScript.quests[1].status = 3;
        // One point under 19 × expToNextLevel. The wait below expects this to load as level 19, so
        // the enemy's experience should lift it to 20.
        GameStats.exp = 19 * GameStats.expToNextLevel - 1;
        GameStats.money = 100000;
        continueFromSave();
        waitFor("level 19", () -> GameStats.baseLevel == 19);
        assertTrue("money achievement", GameUtil.achievementDone[10]);
        assertFalse(GameUtil.achievementDone[0]);
        // Steps right at most three times, until the NPC whose dialogObjA type is 12 is the one
        // chosen.
        for(int i = 0; i < 3 && GameUtil.dialogObjA.type != 12; i++)
            press(RIGHT);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        waitFor("stage 5", () -> GameUtil.stageType == 5 && canvas.gameScreen.state == 1 && GameUtil.player.action == 1);
        Enemy2 enemy = null;
        // Keeps the first unit that is set and whose type is not 99; the enemy == null check skips
        // any later match.
        for(int i = 0; i < GameUtil.units.length; i++)
            if(GameUtil.units[i] != null && GameUtil.units[i].type != 99 && enemy == null)
                enemy = GameUtil.units[i];
        Enemy2 target = enemy;
        int maxHealth = GameUtil.player.maxHealth;
        waitFor("the enemy hit", () -> {
            attack(target);
            return GameUtil.comboCount > 0;
        });
        // With the count at 499, the hits that finish the enemy take it to 500 or more.
        GameUtil.comboCount = 499;
        waitFor("the enemy beaten", () -> {
            attack(target);
            return target.action < 0;
        });
        assertTrue("combo achievement", GameUtil.achievementDone[8]);
        waitFor("level 20", () -> GameStats.baseLevel == 20);
        assertTrue(GameUtil.player.maxHealth > maxHealth);
        assertEquals(GameUtil.player.maxHealth, GameUtil.player.health);
        boolean popup = false;
        // A message counts only if it is of kind 7 and lies inside the 240 × 320 screen that the
        // harness sets up.
        for(int i = 0; i < GameUtil.messages.length; i++)
            popup |= GameUtil.messages[i] != null && GameUtil.messages[i].kind == 7
                && GameUtil.messages[i].getScreenX() >= 0 && GameUtil.messages[i].getScreenX() < 240
                && GameUtil.messages[i].getScreenY() >= 0 && GameUtil.messages[i].getScreenY() < 320;
        assertTrue("level-up popup on the screen", popup);
        assertTrue("level achievement", GameUtil.achievementDone[0]);
    }

    /** Walks toward target and strikes when facing it within reach; fire is not pressed on a door, where it would leave the stage. */
    private static void attack(Enemy2 target)
    {
        // Shifting by 7 turns the position gap into pixels, so a gap of 12800 becomes 100.
        int dx = (target.posX - GameUtil.player.posX) >> 7;
        // Steps toward the enemy when facing away from it, when it is more than 50 pixels off, or
        // while pairState[0] is 1; otherwise it fires. Facing 2 counts as facing left, so with dx
        // = -30 and facing 2 it fires.
        press((dx < 0) != (GameUtil.player.facing == 2) || Math.abs(dx) > 50 || GameUtil.pairState[0] == 1 ? dx < 0 ? LEFT : RIGHT : FIRE);
    }
}
