import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import yzcg.CL;
import yzcg.Cgs;

public final class GameMIDlet
    extends MIDlet
    implements CL
{

    public Display display;
    public GameCanvas gameScreen;

    public GameMIDlet()
    {
        Cgs.cg(this, this, 8, "shadow", true);
    }

    public GameMIDlet(int i)
    {
        display = null;
        gameScreen = null;
    }

    public final void cgappstart()
    {
        display = Display.getDisplay(this);
        try
        {
            if(gameScreen == null)
                gameScreen = new GameCanvas(this);
            gameScreen.showNotify();
            display.setCurrent(gameScreen);
        }
        catch(Exception exception) { }
    }

    public final void cgpau()
    {
        gameScreen.hideNotify();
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
        gameScreen = null;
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
        cgconstart();
        cgappstart();
    }

    public void onEx()
    {
        destroyApp(false);
        notifyDestroyed();
    }
}
