/**
 * A timed effect: kind 5 lasts 20 updates and every other kind lasts 100. lifeStage is 0 when
 * created, 1 while updating and 2 once the timer runs out.
 */
public final class Effect
{

    public byte kind;
    public byte lifeStage;
    private int timer;

    public Effect(byte kind)
    {
        this.kind = kind;
        lifeStage = 0;
        timer = kind == 5 ? 20 : 100;
    }

    public final void update()
    {
        lifeStage = 1;
        if(--timer <= 0)
            lifeStage = 2;
    }
}
