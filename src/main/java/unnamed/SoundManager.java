package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*
 * Music (Game.musicPaths, looping) and effects (Game.soundPaths) through MMAPI. A host may answer
 * null, throw, or close a player once it stops, so every call is guarded, the playing flag is kept
 * here, and paused music is re-created to resume. Game.musicOn gates all sound.
 */
public final class SoundManager {
    private Player music;
    private Player effect;
    private boolean playing;
    private int delay;
    private long lastEffect;

    private Player create(String path) {
        try {
            String type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".amr") ? "audio/amr" : path.endsWith(".wav") ? "audio/x-wav" : "audio/midi";
            return Manager.createPlayer(getClass().getResourceAsStream(path), type);
        } catch (Throwable e) {
            return null;
        }
    }

    private static void close(Player player) {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable e) {
        }
    }

    // starts music i looping, unless it already plays; i < 0 is no music
    public final synchronized void play(int i) {
        if (i < 0 || !Game.musicOn || (playing && i == Game.selectedIndex)) {
            return;
        }
        stopMusic();
        Game.selectedIndex = (byte) i;
        playing = true;
        music = create(Game.musicPaths[i]);
        try {
            if (music != null) {
                music.setLoopCount(-1);
                music.start();
            }
        } catch (Throwable e) {
        }
    }

    public final void select(int i) {
        play(i);
    }

    public final void setMode(int i) {
        play(i);
    }

    public final void playMusic(int i) {
        play(i);
    }

    public final synchronized void stopMusic() {
        close(music);
        music = null;
        playing = false;
    }

    public final void resumeCurrent() {
        stopMusic();
    }

    public final void pause() {
        stopMusic();
    }

    public final void resume() {
        play(Game.selectedIndex);
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final void stop() {
        stopMusic();
        flush();
    }

    public final void stopAll() {
        stop();
    }

    // effect k, at most one per delay ms
    public final void playClip(int k) {
        long now = System.currentTimeMillis();
        if (!Game.musicOn || now - lastEffect < delay) {
            return;
        }
        lastEffect = now;
        flush();
        effect = create(Game.soundPaths[k]);
        try {
            if (effect != null) {
                effect.start();
            }
        } catch (Throwable e) {
        }
    }

    public final void setDelay(int ms) {
        delay = ms;
    }

    public final void flush() {
        close(effect);
        effect = null;
    }

    public final void present() {
        pause();
    }
}
