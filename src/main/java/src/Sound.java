/*
 * Plays one looping MIDI resource through the MIDP media API at the level in volume. createMusic
 * closes any earlier player, then creates, realizes and prefetches the new one. playMusic starts
 * it only from the prefetched state, and pauseMusic stops it only while it is started.
 */
package src;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Sound {
    private Player player = null;
    public int volume;
    public VolumeControl volumeControl = null;

    public void createMusic(String musicName) {
        closeMusic();

        try {
            player = Manager.createPlayer((this.getClass()).getResourceAsStream(musicName), "audio/midi");
            
            // State 0 is the closed state of the Player API.
            if (player != null && player.getState() != 0) {
                player.realize();
                player.prefetch();
            }

            setVolume();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setVolume() {
        if (player != null) {
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            volumeControl.setLevel(volume);
        }
    }

    public void playMusic() {
        // A volume of 0 or less closes the player, so createMusic must run again before any sound
        // can play.
        if (volume <= 0) {
            closeMusic();
            return;
        }

        try {
            if (player != null && player.getState() == 300) {
                // A loop count of -1 repeats the music without end.
                player.setLoopCount(-1);
                player.start();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void pauseMusic() {
        try {
            if (player != null && player.getState() == 400) {
                player.stop();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void closeMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
