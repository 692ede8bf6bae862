/*
 * Tests the sound class through the shared game state: the music-on flag, the track index kept in
 * Game.selectedIndex, and pause and resume. Each test calls Phone.start() first, so Game.sound
 * exists. plant swaps a private Player field for a recording proxy through reflection, so the test
 * can see which calls the class makes on the old player. The last test checks that clips the host
 * cannot play do not stop the running screen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    // The host gives no player here (no audio line, no AMR), so a recording one stands in the
    // sound class's own field to see whether it is restarted or closed.
    static StringBuffer plant(String name) throws Exception {
        final StringBuffer calls = new StringBuffer();
        Field f = SoundManager.class.getDeclaredField(name);
        f.setAccessible(true);
        // Every call appends its method name and a space, so a single close reads "close ".
        // Returning null is fine for void methods, but a Player method with a primitive result
        // would throw NullPointerException through the proxy.
        f.set(Game.sound, Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        calls.append(m.getName()).append(' ');
                        return null;
                    }
                }));
        return calls;
    }

    @Test
    public void soundOffPlaysNothing() throws Exception {
        Phone.start();
        SoundManager sound = Game.sound;
        sound.stopMusic();
        Game.musicOn = false;
        // With music off, play starts nothing and playClip leaves the planted effect player
        // untouched, so the log stays empty.
        sound.play(0);
        assertFalse(sound.isPlaying());
        StringBuffer effect = plant("effect");
        sound.playClip(1);
        assertEquals("", effect.toString());
        Game.musicOn = true;
        // With music on, a new clip first closes the effect player already in the field.
        sound.playClip(1);
        assertEquals("close ", effect.toString());
    }

    @Test
    public void musicPlaysOnceAndResumes() throws Exception {
        Phone.start();
        SoundManager sound = Game.sound;
        Game.musicOn = true;
        sound.play(1);
        assertTrue(sound.isPlaying());
        assertEquals(1, Game.selectedIndex);
        StringBuffer music = plant("music");
        // The proxy is now the field's value; replaying the same track must keep it and call
        // nothing on it.
        Object player = Phone.field(sound, "music");
        sound.play(1);
        assertSame(player, Phone.field(sound, "music"));
        assertEquals("", music.toString());
        sound.pause();
        assertFalse(sound.isPlaying());
        assertEquals("close ", music.toString());
        // resume starts playback again from the index that play stored, which pause left at 1.
        sound.resume();
        assertTrue(sound.isPlaying());
        assertEquals(1, Game.selectedIndex);
    }

    @Test
    public void unplayableFilesLeaveTheGameRunning() throws Exception {
        Phone.start();
        Game.musicOn = true;
        assertTrue(Phone.show(0));
        MenuTest.go(1, -2, -2, -5); // clips 6, 6, 7: AMR, which the host can't play
        // The screen's totalTime must still grow 300 ms after the failed clips, which shows its
        // loop kept running.
        long t = Phone.screen().totalTime;
        Thread.sleep(300);
        assertTrue(Phone.screen().totalTime > t);
    }
}
