import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the game once per test class as the phone does and drives it through GameCanvas's keys. */
public abstract class GameHarness
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    protected static GameMIDlet midlet;
    protected static GameCanvas canvas;

    @BeforeClass
    public static void startGame()
    {
        if(midlet != null)
            return;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
        waitFor("the game canvas is shown", () -> {
            midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
            return midlet != null && midlet.canvas != null
                && Display.getDisplay(midlet).getCurrent() == midlet.canvas;
        });
        canvas = midlet.canvas;
    }

    /** Presses and releases one key the way the emulator delivers it. */
    protected static void press(int keyCode)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        frames(2);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        frames(2);
    }

    protected static void frames(int n)
    {
        try
        {
            Thread.sleep((long)n * (GameCanvas.frameDelay + 5));
        }
        catch(InterruptedException e) { }
    }

    protected static void waitFor(String what, BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + 20000;
        while(!done.getAsBoolean())
        {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            frames(1);
        }
    }

    /** Presses fire on the title until the main menu stands. */
    protected static void toMainMenu()
    {
        waitFor("the main menu", () -> {
            if(canvas.currentScreen == canvas.titleScreen)
                press(FIRE);
            return canvas.currentScreen == canvas.menuScreen && canvas.menuScreen.state == 1;
        });
    }

    /** From the title: saves through GameCanvas.saveGame, shows the main menu again so that it reads the save, and continues into the town. */
    protected static void continueFromSave()
    {
        toMainMenu();
        GameCanvas.saveGame();
        canvas.changeScreen(canvas.menuScreen, (byte)1, (byte)-1);
        waitForScreen(canvas.menuScreen, 1);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 19);
    }

    /** Waits until screen is current and has finished loading into state. */
    protected static void waitForScreen(BaseScreen screen, int state)
    {
        waitFor("screen " + screen.getClass().getName() + " state " + state,
            () -> canvas.currentScreen == screen && screen.state == state);
    }
}
