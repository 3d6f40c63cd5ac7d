/*
 * Runs in name order on one game: a_controls enters stage 0, and the later tests go on from the
 * stage it leaves. Moves are read in pixels (position >> 7), where a smaller y is higher, and
 * actions are read through the player's action code.
 */
import java.util.function.IntPredicate;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The player's controls in the first stage (StagePlayScreen state 1), its guard and the pause menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest extends StageHarness
{
    /** Presses the key, then watches the player for n frames until an action passes the check. */
    private static boolean seen(int keyCode, int n, IntPredicate action)
    {
        // The key stays down for the whole check and the action is read once per frame, stopping
        // at the first match, so a short action is not missed.
        boolean seen = false;
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        for(int i = 0; i < n && !seen; i++, frames(1))
            seen = action.test(GameUtil.player.action);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        return seen;
    }

    @Test
    public void a_controls()
    {
        enterFirstStage();
        int x = playerX(), y = playerY();
        hold(LEFT, 6);
        assertTrue("walks left", playerX() < x - 10);
        settle();

        // The key code '1' is the one the assertions below expect to jump.
        press('1');
        int top = y;
        // The top of the jump is the smallest y seen over 12 frames.
        for(int i = 0; i < 12; i++, frames(1))
            top = Math.min(top, playerY());
        assertTrue("jumps", top < y - 30);
        settle();
        assertEquals("lands", y, playerY());

        // The second press comes 4 frames after the first, while the player is still in the air.
        press('1');
        frames(4);
        press('1');
        int doubleTop = y;
        for(int i = 0; i < 20; i++, frames(1))
            doubleTop = Math.min(doubleTop, playerY());
        assertTrue("double jump goes higher", doubleTop < top - 10);
        settle();

        x = playerX();
        assertTrue("dash", seen(DOWN, 5, a -> a == 17));
        settle();
        assertTrue("dash moves", playerX() < x - 20);

        assertTrue("attack", seen(FIRE, 5, a -> a == 9));
        frames(6);
        assertTrue("combo", seen('5', 8, a -> a == 11));
        settle();

        press('1');
        waitFor("the jump", () -> GameUtil.player.action == 2);
        assertTrue("air attack", seen(FIRE, 5, a -> a == 10));
        settle();

        assertTrue("skill on 7", seen('7', 5, a -> a == 20));
        settle();
    }

    @Test
    public void b0_projectilesPast128StayInTheDrawLists()
    {
        // The pause menu (state 0) keeps the projectiles where they are while the slot lists are
        // checked.
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 0);
        // Adds 140 projectiles, more than 128, all at the player.
        for(int i = 0; i < 140; i++)
            GameUtil.addProjectile(GameUtil.player.posX, GameUtil.player.posY, (byte)40, 0, 0, (byte)0, 0, GameUtil.player);
        for(int i = 0; i < GameUtil.projectiles.length; i++)
        {
            boolean listed = false;
            // Each slot must appear in one of the two slot lists exactly when it holds a
            // projectile, so an empty slot must not be listed.
            for(int j = 0; j < GameUtil.projectileSlotsA.length; j++)
                listed |= GameUtil.projectileSlotsA[j] == i || GameUtil.projectileSlotsB[j] == i;
            assertEquals("projectile " + i, GameUtil.projectiles[i] != null, listed);
        }
        // The slot just below projectileSearchStart is taken as the one filled last.
        Minion last = GameUtil.projectiles[GameUtil.projectileSearchStart - 1];
        press(FIRE);
        waitForScreen(canvas.gameScreen, 1);
        frames(2);
        // A running frame timer or action -2 shows that the stage update reached this projectile.
        assertTrue("the last projectile moves", last.frameTimer > 0 || last.action == -2);
    }

    @Test
    public void b_cannotDieInTutorial()
    {
        // At 0 health in stage 0, the game must refill health instead of starting the dying
        // sequence.
        GameUtil.player.health = 0;
        waitFor("health back", () -> GameUtil.player.health == GameUtil.player.maxHealth);
        frames(5);
        assertEquals(0, GameUtil.stageType);
        assertEquals(1, canvas.gameScreen.state);
        assertFalse(GameUtil.playerDying);
    }

    @Test
    public void c_pauseMenu()
    {
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 0);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 1);

        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 0);
        // From the first row, UP wraps to row 3, the quit row. Two DOWNs then wrap through row 0
        // to row 1, where LEFT or RIGHT changes the volume.
        press(UP);
        assertEquals("wraps to quit", 3, canvas.gameScreen.selectedIndex);
        press(DOWN);
        press(DOWN);
        int volume = GameUtil.volume;
        // Stepping away from 0 keeps the change in range, so a step of exactly one can be checked.
        press(volume > 0 ? LEFT : RIGHT);
        assertEquals(volume > 0 ? volume - 1 : volume + 1, GameUtil.volume);
        press(DOWN);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 2);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 0);
        assertEquals(2, canvas.gameScreen.selectedIndex);

        press(DOWN);
        press(FIRE);
        // Quit first raises a question (dialogState 1). Soft right declines and keeps the pause
        // menu open, and two fires then confirm into the main menu.
        assertEquals("asks first", 1, canvas.gameScreen.dialogState);
        press(SOFT_RIGHT);
        assertEquals(0, canvas.gameScreen.dialogState);
        assertEquals(0, canvas.gameScreen.state);
        press(FIRE);
        press(FIRE);
        waitForScreen(canvas.menuScreen, 1);
    }
}
