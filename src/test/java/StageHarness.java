import org.microemu.MIDletBridge;

/** Starts a new game into the first stage and moves on through the game's own doors. */
public abstract class StageHarness extends GameHarness
{
    /** New game from the main menu, story skipped, into stage 0 once its walk-in script has run. */
    protected static void enterFirstStage()
    {
        toMainMenu();
        press(FIRE);
        waitForScreen(canvas.titleScreen, 2);
        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 1);
        waitFor("the walk-in script", () -> GameUtil.busy);
        settle();
    }

    /** Lets the stage run, answering dialogues with fire, until no script runs and the player stands. */
    protected static void settle()
    {
        waitFor("the stage to settle", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return !GameUtil.busy && canvas.currentScreen == canvas.gameScreen && canvas.gameScreen.state == 1
                && GameUtil.player.action == 1;
        });
    }

    /** Steps off the arrival door, spawns a door of the given kind (0 back, 1 next stage, 3 town) at the player and takes it with fire. */
    protected static void takeDoor(int kind)
    {
        hold(kind == 0 ? RIGHT : LEFT, 4);
        settle();
        GameUtil.spawnObject(GameUtil.player.posX >> 7, GameUtil.player.posY >> 7, (short)18, new int[] {kind});
        waitFor("the door taken", () -> {
            if(GameUtil.pairState[0] == 1 && !GameUtil.leavingStage)
                press(FIRE);
            return GameUtil.leavingStage || canvas.gameScreen.state == -2;
        });
    }

    protected static void hold(int keyCode, int n)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        frames(n);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        frames(2);
    }

    protected static int playerX()
    {
        return GameUtil.player.posX >> 7;
    }

    protected static int playerY()
    {
        return GameUtil.player.posY >> 7;
    }
}
