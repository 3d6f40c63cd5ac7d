/*
 * Wraps a media Player for one MIDI resource. The constructor realizes and prefetches the player.
 * On any failure it leaves player null, so every later call returns without effect. Errors during
 * playback are swallowed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{

    private Player player;

    public MusicPlayer(String name)
    {
        player = null;
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
            player.realize();
            player.prefetch();
        }
        catch(Exception exception)
        {
            player = null;
            GameUtil.printLine((new StringBuffer()).append("music: ").append(name).append(" not played.").toString());
        }
    }

    public final void play(boolean loop)
    {
        if(player == null)
            return;
        try
        {
            player.stop();
            // A loop count of -1 repeats indefinitely and 1 plays once. The player is stopped
            // first because the loop count can only be set on a player that is not started.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        }
        catch(Exception exception) { }
    }

    public final void playAt(long time)
    {
        if(player == null)
            return;
        try
        {
            player.stop();
            // Media time is in microseconds.
            player.setMediaTime(time);
            player.start();
        }
        catch(Exception exception) { }
    }

    public final void stop()
    {
        if(player == null)
            return;
        try
        {
            player.stop();
        }
        catch(Exception exception) { }
    }

    public final void setVolume(int level)
    {
        if(player == null)
            return;
        // VolumeControl levels run from 0 to 100. A player that has no such control ignores the
        // call.
        VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
        if(volume != null)
            volume.setLevel(level);
    }
}
