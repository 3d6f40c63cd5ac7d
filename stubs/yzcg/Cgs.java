// Stand-in for the game's ad/billing SDK (yzcg), which is not available. It shows nothing and sells
// nothing: once the MIDlet is running it hands over to the game through CL.onGS().
package yzcg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Cgs
{

    private Cgs()
    {
    }

    public static void cg(MIDlet midlet, final CL cl, int i, String s, boolean flag)
    {
        Display.getDisplay(midlet).callSerially(new Runnable() {

            public void run()
            {
                cl.onGS();
            }
        });
    }
}
