/*
 * MIDlet whose startup is handed to Cgs.cg, after which the CL callbacks drive it: cgappstart
 * creates the GameCanvas if there is none, notifies it and shows it; cgpau hides it; cgdes and
 * onEx end the app. startApp and pauseApp are empty, so the lifecycle runs through those
 * callbacks.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import yzcg.CL;
import yzcg.Cgs;

public final class GameMIDlet
    extends MIDlet
    implements CL
{

    public Display display;
    public GameCanvas canvas;

    public GameMIDlet()
    {
        Cgs.cg(this, this, 8, "shadow", true);
    }

    public GameMIDlet(int i)
    {
        display = null;
        canvas = null;
    }

    public final void cgappstart()
    {
        display = Display.getDisplay(this);
        try
        {
            // An existing canvas is reused, so it keeps its state when the app resumes.
            if(canvas == null)
                canvas = new GameCanvas(this);
            canvas.showNotify();
            display.setCurrent(canvas);
        }
        catch(Exception exception) { }
    }

    public final void cgpau()
    {
        canvas.hideNotify();
    }

    public final void cgdes(boolean flag)
    {
        quit();
    }

    public final void quit()
    {
        notifyDestroyed();
    }

    public void cgconstart()
    {
        display = null;
        canvas = null;
    }

    public void startApp()
    {
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag)
    {
        notifyDestroyed();
    }

    public void onGS()
    {
        // cgconstart sets canvas to null first, so cgappstart then builds a new GameCanvas.
        cgconstart();
        cgappstart();
    }

    public void onEx()
    {
        destroyApp(false);
        notifyDestroyed();
    }
}
