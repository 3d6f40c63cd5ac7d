// Stand-in for the game's ad/billing SDK (yzcg), which is not available: only the callbacks that
// GameMIDlet implements.
package yzcg;

public interface CL
{

    public void cgappstart();

    public void cgpau();

    public void cgdes(boolean flag);

    public void cgconstart();

    public void onGS();

    public void onEx();
}
