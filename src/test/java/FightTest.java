/*
 * Plays one stage session in method-name order, each test starting where the previous one left the
 * player: a_doors sorts before a_pickup, and c0_skillLaunches sorts before c_companion because 0
 * sorts before the underscore. The path runs from the town into stage 2 by doors, then through a
 * fight, a launching skill, the companion, chests and a pickup into a full bag, and ends with
 * death back in town. unitOfType, objectsOfType and potionsAround scan GameUtil.units and
 * GameUtil.objects, skipping empty slots.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Doors through the first stages, then a fight in stage 2, skills, pickups, growth and death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends StageHarness
{
    /**
     * Returns the first unit of the type, or null when none is left, which b_enemyFight uses to
     * see the enemy removed.
     */
    private static Enemy2 unitOfType(int type)
    {
        for(int i = 0; i < GameUtil.units.length; i++)
            if(GameUtil.units[i] != null && GameUtil.units[i].type == type)
                return GameUtil.units[i];
        return null;
    }

    @Test
    public void a_doors()
    {
        enterFirstStage();
        takeDoor(1);
        // Stage 1 is awaited while GameUtil.busy is set, and stage 2 until the game screen reaches
        // state 1.
        waitFor("stage 1", () -> GameUtil.stageType == 1 && GameUtil.busy);
        settle();
        takeDoor(1);
        waitFor("stage 2", () -> GameUtil.stageType == 2 && canvas.gameScreen.state == 1);
        settle();
        // Stage 2 holds exactly one object of type 42.
        assertEquals("the stage's chest", 1, objectsOfType(42));
        takeDoor(0);
        waitFor("back in stage 1", () -> GameUtil.stageType == 1 && canvas.gameScreen.state == 1);
        settle();
        // Coming back through door 0 puts the player past x 1000.
        assertTrue("arrives at the far door", playerX() > 1000);
        takeDoor(1);
        waitFor("stage 2 again", () -> GameUtil.stageType == 2 && canvas.gameScreen.state == 1);
        settle();
    }

    @Test
    public void a_pickup()
    {
        int count = GameUtil.bagScreen.mainGrid.countOf((short)128);
        // An object of type 50 carrying item 128, spawned at the player, must end up as one more
        // 128 in the bag.
        GameUtil.spawnObject(playerX(), playerY(), (short)50, new int[] {128});
        waitFor("the potion in the bag", () -> GameUtil.bagScreen.mainGrid.countOf((short)128) == count + 1);
    }

    private static int potionsAround()
    {
        // Counts item 128 in the bag plus untriggered type 50 objects still carrying it, so a drop
        // counts whether or not it has been picked up.
        int n = GameUtil.bagScreen.mainGrid.countOf((short)128);
        for(int i = 0; i < GameUtil.objects.length; i++)
            if(GameUtil.objects[i] != null && GameUtil.objects[i].type == 50 && !GameUtil.objects[i].triggered
                && GameUtil.objects[i].params[0] == 128)
                n++;
        return n;
    }

    /** With luck past every chance, the enemy drops what the player has picked up before; the player steps off the town door rather than strike on it, where fire would leave the stage. */
    @Test
    public void b_enemyFight()
    {
        Enemy2 enemy = unitOfType(8);
        int exp = GameStats.exp, hp = enemy.health, potions = potionsAround();
        boolean stunned[] = {false};
        // The extra 10000 luck is removed at the end of the test.
        GameUtil.player.luck += 10000;
        waitFor("the enemy notices the player", () -> {
            if(enemy.aiMode != 1)
                hold(RIGHT, 1);
            return enemy.aiMode == 1;
        });
        // Distances are in GameUtil.toFixed units: the player backs off until the enemy is more
        // than 100 away, then waits for it to close in and take health.
        waitFor("the player steps back", () -> {
            hold(LEFT, 1);
            return enemy.posX - GameUtil.player.posX > GameUtil.toFixed(100);
        });
        int away = enemy.posX - GameUtil.player.posX;
        waitFor("the enemy follows and hits", () -> enemy.posX - GameUtil.player.posX < away
            && GameUtil.player.health < GameUtil.player.maxHealth);
        waitFor("the enemy comes close", () -> {
            if(enemy.posX - GameUtil.player.posX > GameUtil.toFixed(50))
                hold(RIGHT, 1);
            return enemy.posX - GameUtil.player.posX <= GameUtil.toFixed(50);
        });
        // Allows up to 40 blows. A facing value of 2 counts as facing left, so the player turns
        // whenever it faces away from the enemy, and it holds toward the enemy while pairState[0]
        // is 1 before striking.
        for(int i = 0; i < 40 && enemy.action != -1; i++)
        {
            if((enemy.posX < GameUtil.player.posX) != (GameUtil.player.facing == 2))
                press(enemy.posX < GameUtil.player.posX ? LEFT : RIGHT);
            while(GameUtil.pairState[0] == 1)
                hold(enemy.posX < GameUtil.player.posX ? LEFT : RIGHT, 1);
            press(FIRE);
            waitFor("the blow", () -> {
                // The one-element array lets the lambda record whether isDefeated was ever true
                // between blows.
                stunned[0] |= enemy.isDefeated();
                return GameUtil.player.action == 1;
            });
        }
        assertTrue("hits land", enemy.health < hp);
        assertTrue("hit-stun", stunned[0]);
        waitFor("the enemy is gone", () -> unitOfType(8) == null);
        assertTrue("experience", GameStats.exp > exp);
        assertTrue("the potion dropped", potionsAround() > potions);
        GameUtil.player.luck -= 10000;
    }

    /** Skill '7' spends energy and launches the enemy it hits, which falls and goes down. */
    @Test
    public void c0_skillLaunches()
    {
        settle();
        // ground is the enemy's y before the skill. Smaller y is higher, so launched means more
        // than 40 units above ground, and action 7 is awaited after that.
        Enemy2 enemy = unitOfType(28);
        int ground = enemy.posY;
        waitFor("the enemy close", () -> {
            if(enemy.posX - GameUtil.player.posX > GameUtil.toFixed(60))
                hold(RIGHT, 1);
            return enemy.posX - GameUtil.player.posX <= GameUtil.toFixed(60);
        });
        int energy = GameUtil.player.energy;
        press('7');
        // Action 20 is the skill, and energy must have dropped.
        waitFor("the skill", () -> GameUtil.player.action == 20);
        assertTrue(GameUtil.player.energy < energy);
        waitFor("the enemy launched", () -> enemy.posY < ground - GameUtil.toFixed(40));
        waitFor("the enemy down", () -> enemy.action == 7);
        settle();
    }

    @Test
    public void c_companion()
    {
        // Key 0 is pressed once MobBrain.phase reaches 5; the burst ends with phase -1 and at
        // least one projectile.
        waitFor("the companion charged", () -> MobBrain.phase == 5);
        press('0');
        waitFor("the companion's burst", () -> MobBrain.phase == -1 && GameUtil.projectileCount > 0);
    }

    private static int objectsOfType(int type)
    {
        int n = 0;
        for(int i = 0; i < GameUtil.objects.length; i++)
            if(GameUtil.objects[i] != null && GameUtil.objects[i].type == type)
                n++;
        return n;
    }

    /** A chest of a boss table opens at a touch and lays out what it rolled; some chests roll nothing. */
    @Test
    public void d_chestGivesItsContents()
    {
        // Spawns up to 12 chests of table 6 until one lays out a type 50 object; each wait ends
        // when the chest is gone again or an item has appeared.
        int lying = objectsOfType(50), chests = objectsOfType(42);
        for(int i = 0; i < 12 && objectsOfType(50) == lying; i++)
        {
            GameUtil.spawnObject(playerX(), playerY(), (short)42, new int[] {6});
            waitFor("the chest opened", () -> objectsOfType(42) == chests || objectsOfType(50) > lying);
        }
        assertTrue(objectsOfType(50) > lying);
    }

    @Test
    public void e_pickupIntoFullBag()
    {
        while(GameUtil.bagScreen.mainGrid.add(new ItemData(100)));
        // The bag was filled with item 100 until add returned false; the count on page 0 and the
        // count of item 100 are kept to compare after the pickup.
        int count = GameUtil.bagScreen.mainGrid.pages[0].count, weapons = GameUtil.bagScreen.mainGrid.countOf((short)100);
        GameUtil.spawnObject(playerX(), playerY(), (short)50, new int[] {101});
        // Item 101 must be refused with the message the loop looks for, and nothing in the bag may
        // change.
        waitFor("the bag-full message", () -> {
            for(int i = 0; i < GameUtil.messages.length; i++)
                if(GameUtil.messages[i] != null && "\u80CC\u5305\u5DF2\u6EE1".equals(GameUtil.messages[i].text))
                    return true;
            return false;
        });
        assertEquals(0, GameUtil.bagScreen.mainGrid.countOf((short)101));
        assertEquals(count, GameUtil.bagScreen.mainGrid.pages[0].count);
        assertEquals(weapons, GameUtil.bagScreen.mainGrid.countOf((short)100));
    }

    @Test
    public void f_death()
    {
        int money = GameStats.money;
        GameUtil.player.health = 0;
        waitForScreen(canvas.gameScreen, 19);
        assertEquals(99, GameUtil.stageType);
        // Death costs a tenth of the money, truncated: 1234 becomes 1234 - 123 = 1111. The player
        // returns to town stage 99 at full health.
        assertEquals(money - money / 10, GameStats.money);
        assertEquals(GameUtil.player.maxHealth, GameUtil.player.health);
    }
}
