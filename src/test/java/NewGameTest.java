/*
 * Starts a new game from the main menu, measures the story scroll with and without fire held, then
 * skips the story with soft right into stage 0.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** New game from the main menu: the story scroll, then the first stage. */
public class NewGameTest extends GameHarness
{
    @Test
    public void storyScrollLeadsIntoFirstStage()
    {
        toMainMenu();
        press(FIRE);
        waitForScreen(canvas.titleScreen, 2);
        assertEquals(0, GameUtil.stageType);

        int offset = GameUtil.scrollOffset, frame = GameUtil.frameCount;
        frames(10);
        int slowStep = offset - GameUtil.scrollOffset, slowFrames = GameUtil.frameCount - frame;
        assertTrue(slowStep > 0);
        offset = GameUtil.scrollOffset;
        frame = GameUtil.frameCount;
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
        frames(10);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
        // The held rate must beat twice the idle rate, scaled to the frames that passed. With 10
        // pixels over 10 idle frames and 12 held frames, it needs more than 24.
        assertTrue("fire speeds the scroll up", offset - GameUtil.scrollOffset > 2 * slowStep * (GameUtil.frameCount - frame) / slowFrames);

        press(SOFT_RIGHT);
        waitForScreen(canvas.gameScreen, 1);
        assertEquals(0, GameUtil.stageType);
    }
}
