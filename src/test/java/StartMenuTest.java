/*
 * The tests run in name order from a fresh start. a0 reads a packed image on its own, while the
 * rest share one menu session: a_ answers the sound prompt, the middle tests open and leave each
 * option, e_ pauses by showing another screen, and g_ ends the MIDlet, so it must come last.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import static org.junit.Assert.*;

/** Start, the sound prompt and every main menu option, with no save in the record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartMenuTest extends GameHarness
{
    private static void choose(int option)
    {
        // Presses DOWN until the cursor stands on the option; the list wraps, so any option from 0
        // to 6 is reached.
        while(canvas.menuScreen.cursor != option)
            press(DOWN);
        press(FIRE);
    }

    /** A packed image is read whole from a stream that hands its data over a few bytes at a time. */
    @Test
    public void a0_packedImageFromShortReads() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The packed layout written here is an int, a flag, six header bytes, a payload length of
        // 20 and the 20 payload bytes 1 to 20.
        out.writeInt(100);
        out.writeBoolean(false);
        out.write(new byte[] {'0', '0', '0', '9', 8, 2});
        out.writeInt(20);
        for(int i = 1; i <= 20; i++)
            out.write(i);
        byte[] packed = bytes.toByteArray();
        byte[] whole = GameUtil.buildPngBytes(new DataInputStream(new ByteArrayInputStream(packed)), null);
        // This stream hands over at most 4 bytes per read, so the 20-byte payload alone takes five
        // reads; both results must match byte for byte.
        byte[] pieces = GameUtil.buildPngBytes(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(packed)) {
            public int read(byte[] b, int off, int len) throws IOException
            {
                return super.read(b, off, Math.min(len, 4));
            }
        }), null);
        assertNotNull(whole);
        assertArrayEquals(whole, pieces);
    }

    @Test
    public void a_soundPromptLeadsToMainMenu()
    {
        // The prompt counts as shown once the title is in state 0 and has stood idle for 10
        // frames.
        waitFor("the sound prompt", () -> canvas.currentScreen == canvas.titleScreen && canvas.titleScreen.state == 0 && canvas.titleScreen.idleFrames >= 10);
        press(FIRE);
        // Fire answers the prompt with sound on.
        assertTrue(GameUtil.soundOn);
        waitForScreen(canvas.menuScreen, 1);
        assertEquals(0, canvas.menuScreen.cursor);
    }

    @Test
    public void b_cursorWrapsOverAllOptions()
    {
        press(UP);
        // UP from option 0 wraps to option 6, so there are seven options, and seven DOWNs go once
        // round.
        assertEquals(6, canvas.menuScreen.cursor);
        for(int i = 0; i < 7; i++)
            press(DOWN);
        assertEquals(6, canvas.menuScreen.cursor);
        press(DOWN);
        assertEquals(0, canvas.menuScreen.cursor);
    }

    @Test
    public void c_continueWithoutSaveShowsNoSaveBoxAndStays()
    {
        choose(1);
        // With no save, Continue opens subState 2 instead of leaving the menu; fire closes it.
        assertEquals(2, canvas.menuScreen.subState);
        frames(10);
        assertSame(canvas.menuScreen, canvas.currentScreen);
        assertEquals(1, canvas.menuScreen.state);
        press(FIRE);
        assertEquals(0, canvas.menuScreen.subState);
    }

    @Test
    public void d_volumeHelpAndAboutOpenTheirStates()
    {
        // Each pair is an option and the menu state it opens: 2 opens 3, 3 opens 4 and 4 opens 5.
        // Soft right returns each to state 1.
        int[][] optionState = {{2, 3}, {3, 4}, {4, 5}};
        for(int[] os : optionState)
        {
            choose(os[0]);
            assertEquals(os[1], canvas.menuScreen.state);
            press(SOFT_RIGHT);
            assertEquals(1, canvas.menuScreen.state);
        }
    }

    @Test
    public void f_moreGamesMakesPlatformRequest()
    {
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        final String[] url = {null};
        // The proxy stands in for the emulator, records the argument of platformRequest and passes
        // every call on; the real emulator is put back right after.
        MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
            if(method.getName().equals("platformRequest"))
                url[0] = (String)args[0];
            return method.invoke(emulator, args);
        }));
        choose(5);
        MIDletBridge.setMicroEmulator(emulator);
        assertEquals(canvas.menuScreen.urls[0], url[0]);
        assertEquals(1, canvas.menuScreen.state);
    }

    @Test
    public void e_interruptShowsPressAnyKeyAndAKeyResumes()
    {
        // Showing another screen hides the canvas, as an incoming call does. The game must stay
        // paused after the canvas returns, until a key is pressed.
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        waitFor("the game to pause", () -> GameUtil.isPaused);
        Display.getDisplay(midlet).setCurrent(canvas);
        frames(10);
        assertTrue(GameUtil.isPaused);
        int cursor = canvas.menuScreen.cursor;
        press(FIRE);
        frames(5);
        assertFalse(GameUtil.isPaused);
        assertEquals(1, canvas.menuScreen.state);
        // The key that resumes must not move the cursor or open a box.
        assertEquals(cursor, canvas.menuScreen.cursor);
        assertEquals(0, canvas.menuScreen.subState);
    }

    @Test
    public void g_exitConfirmsThenEndsTheMidlet()
    {
        choose(6);
        assertEquals(6, canvas.menuScreen.state);
        // The first fire goes back to state 1, fire on option 6 reopens the question, and soft
        // right confirms, after which the MIDlet has no context.
        press(FIRE);
        assertEquals(1, canvas.menuScreen.state);
        press(FIRE);
        assertEquals(6, canvas.menuScreen.state);
        press(SOFT_RIGHT);
        waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
