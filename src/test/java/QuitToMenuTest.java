import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Quitting the town or a stage through the pause menu, then a new game over the save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuitToMenuTest extends StageHarness
{
    /** Quits through the pause menu's last row and starts a new game, answering yes to clearing the save. */
    private static void quitAndStartNewGame()
    {
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 0);
        press(UP);
        press(FIRE);
        press(FIRE);
        waitForScreen(canvas.menuScreen, 1);
        press(UP);
        press(FIRE);
        press(UP);
        press(FIRE);
        waitForScreen(canvas.titleScreen, 2);
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 1);
        assertEquals(0, GameUtil.stageType);
        waitForScreen(canvas.gameScreen, 8);
    }

    @Test
    public void a_fromTheTown()
    {
        continueFromSave();
        quitAndStartNewGame();
        waitFor("the tutorial's next dialogue", () -> {
            assertNotEquals("not the town's scene", 19, canvas.gameScreen.state);
            if(canvas.gameScreen.state == 8 && "10".equals(GameUtil.dialogName))
                press(FIRE);
            return canvas.gameScreen.state == 8 && "11".equals(GameUtil.dialogName);
        });
        press(SOFT_RIGHT);
        waitFor("the hint", () -> !GameUtil.busy && GameUtil.helpIndex == 48);
        assertEquals(1, canvas.gameScreen.state);
    }

    @Test
    public void b_fromAStage()
    {
        takeDoor(1);
        waitFor("stage 1", () -> GameUtil.stageType == 1 && canvas.gameScreen.state == 1);
        settle();
        quitAndStartNewGame();
        assertEquals("script 88's first dialogue", "10", GameUtil.dialogName);
    }
}
