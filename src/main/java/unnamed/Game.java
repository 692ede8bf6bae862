/*
 * Holds the game's global state as statics: music and sound resource paths with per-sound
 * durations, per-slot flag words, fixed-point and bit-mask constants, input masks, and shared
 * objects such as the graphics context, sound manager and screen manager. The flag helpers all
 * read and write flags[slot - 1], so slot is a 1-based index that must lie in 1..5 before any of
 * them is called. resetGame wipes every slot and restarts at slot 1 with difficulty 2.
 */
package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game
{
  public static final String[] musicPaths = { "/data/sound/1.mp3", "/data/sound/2.mp3", "/data/sound/3.mp3" };
  public static final String[] soundPaths = { "/data/sound/boost_0795.amr", "/data/sound/crash_0795.amr", "/data/sound/jumpup1_0795.amr", "/data/sound/jumpup2_0795.amr", "/data/sound/land1_0795.amr", "/data/sound/land2_0795.amr", "/data/sound/menudown_0795.amr", "/data/sound/menuselect_0795.amr", "/data/sound/menuup_0795.amr", "/data/sound/punch_0795.amr", "/data/sound/start1_1020.amr", "/data/sound/start2_1020.amr", "/data/sound/start3_1020.amr", "/data/sound/startfinish_0795.amr", "/data/sound/tgrab_swosh_0795.amr", "/data/sound/tgrind_0795.amr", "/data/sound/tkick_1220.amr" };
  /**
   * One entry per soundPaths entry, in the same order; both arrays hold 17 items.
   */
  public static byte[] durations = { 50, 60, 20, 20, 20, 20, 30, 30, 30, 50, 30, 31, 32, 29, 40, 50, 55 };
  public static Image overlay;
  public static Image backdropTile;
  public static String basePath;
  public static int difficulty;
  public static int stageLevel;
  public static int slot;
  public static boolean exitLocked;
  public static Vector3D scratchA;
  public static Vector3D scratchB;
  public static boolean started;
  /**
   * One short per save slot, five in all (allocated in the static block) and indexed by slot - 1;
   * bits 0 to 8 hold unlocks 1 to 9, bits 9 and 10 the HUD flag.
   */
  public static short[] flags;
  public static byte startLevel;
  public static byte startDifficulty;
  public static boolean musicOn = true;
  public static boolean sfxOn = true;
  public static boolean ready = true;
  public static boolean suspended = false;
  public static byte selectedIndex = -1;
  public static Font font;
  /**
   * Set in the static block to multiples of 4096: one 4096, two 8192, four 16384, eight 32768,
   * sixteen 65536; Hud's slide factors also use 4096 as full scale.
   */
  public static int fixedOne;
  public static int fixedTwo;
  public static int fixedEight;
  public static int fixedFour;
  public static int fixedSixteen;
  /**
   * Single-bit masks set in the static block; each name gives the power of two it holds.
   */
  public static int bitOne;
  public static int bitTwo;
  public static int bitEight;
  public static int bit128;
  public static int bit512;
  public static int bit1024;
  public static int bit2048;
  public static int bit524288;
  public static int bit1048576;
  public static int bit131072;
  public static int bit262144;
  /**
   * Input masks take bits 12 to 16, so none of them collides with the other named masks, which use
   * bits 0, 1, 3, 7, 9, 10, 11 and 17 to 20.
   */
  public static int bitFire = 0x1000;
  public static int bitLeft = 0x2000;
  public static int bitRight = 0x4000;
  public static int bitUp = 0x8000;
  public static int bitDown = 0x10000;
  public static int language;
  public static Strings textTable;
  public static Graphics graphics;
  public static int screenWidth;
  public static int screenHeight;
  public static SoundManager sound;
  public static MainMIDlet midlet;
  public static Random random;
  public static CameraRig cameraRig;
  public static Scene scene;
  public static SceneManager2 renderQueue;
  public static long tickCount;
  public static SceneManager screenManager;
  public static TimedState[] screens;
  
  /**
   * Zeroes every slot's flags, not only the current one.
   */
  public static void clearFlags()
  {
    for (int i = 0; i < 5; i++) {
      flags[i] = 0;
    }
  }
  
  /**
   * Only ORs the bit in, so a flag once set stays set until clearFlags or resetGame; since + binds
   * tighter than <<, true shifts by 9 (512) and false by 10 (1024).
   */
  public static void setHudFlag(boolean value)
  {
    // bit 9 for true, bit 10 for false
    flags[(slot - 1)] = (short)(flags[(slot - 1)] | 1 << (value ? 0 : 1) + 9);
  }
  
  /**
   * Tests the same bit setHudFlag sets; both can read true at once because neither setter clears
   * the other.
   */
  public static boolean isHudFlag(boolean value)
  {
    return (flags[(slot - 1)] & 1 << (value ? 0 : 1) + 9) != 0;
  }
  
  /**
   * Index n sets bit n - 1, so 3 sets 4 and 9 sets 256; any index outside 1..9 changes nothing.
   */
  public static void setUnlock(byte index)
  {
    switch (index)
    {
    case 1: 
      flags[(slot - 1)] |= 1;
      break;
    case 2: 
      flags[(slot - 1)] |= 2;
      break;
    case 3: 
      flags[(slot - 1)] |= 4;
      break;
    case 4: 
      flags[(slot - 1)] |= 8;
      break;
    case 5: 
      flags[(slot - 1)] |= 16;
      break;
    case 6: 
      flags[(slot - 1)] |= 32;
      break;
    case 7: 
      flags[(slot - 1)] |= 64;
      break;
    case 8: 
      flags[(slot - 1)] |= 128;
      break;
    case 9: 
      flags[(slot - 1)] |= 256;
    }
  }
  
  /**
   * Reads back the bit setUnlock writes; any index outside 1..9 yields false.
   */
  public static boolean isUnlocked(int index)
  {
    boolean unlocked = false;
    switch (index)
    {
    case 1: 
      if ((flags[(slot - 1)] & 0x1) != 0) {
        unlocked = true;
      }
      break;
    case 2: 
      if ((flags[(slot - 1)] & 0x2) != 0) {
        unlocked = true;
      }
      break;
    case 3: 
      if ((flags[(slot - 1)] & 0x4) != 0) {
        unlocked = true;
      }
      break;
    case 4: 
      if ((flags[(slot - 1)] & 0x8) != 0) {
        unlocked = true;
      }
      break;
    case 5: 
      if ((flags[(slot - 1)] & 0x10) != 0) {
        unlocked = true;
      }
      break;
    case 6: 
      if ((flags[(slot - 1)] & 0x20) != 0) {
        unlocked = true;
      }
      break;
    case 7: 
      if ((flags[(slot - 1)] & 0x40) != 0) {
        unlocked = true;
      }
      break;
    case 8: 
      if ((flags[(slot - 1)] & 0x80) != 0) {
        unlocked = true;
      }
      break;
    case 9: 
      if ((flags[(slot - 1)] & 0x100) != 0) {
        unlocked = true;
      }
      break;
    }
    return unlocked;
  }
  
  /**
   * Entries 1 to 3 are always open; entry n above 3 depends on unlock n - 3, so 4 checks unlock 1
   * and 12 checks unlock 9, while 13 and up, and 0 or below, return false.
   */
  public static boolean isAvailable(int index)
  {
    boolean available;
    switch (index)
    {
    case 1: 
    case 2: 
    case 3: 
      available = true;
      break;
    default: 
      available = isUnlocked(index - 3);
    }
    return available;
  }
  
  /**
   * Music is turned off, ready cleared and all five slots wiped; the start values are assigned
   * before being copied, so slot becomes 1 and difficulty 2.
   */
  public static void resetGame()
  {
    started = true;
    musicOn = false;
    ready = false;
    startLevel = 1;
    startDifficulty = 2;
    for (int i = 0; i < 5; i++) {
      flags[i] = 0;
    }
    slot = startLevel;
    difficulty = startDifficulty;
  }
  
  public static int clamp(int value, int min, int max)
  {
    int i = MathUtil.max(min, value);
    i = MathUtil.min(max, i);
    
    return i;
  }
  
  /**
   * Does nothing until the overlay, tile and graphics are all set. Tiles from the top-left corner
   * (anchor 20 is TOP | LEFT) in tile-sized steps, so the last row and column may run past the
   * screen edge; the overlay is drawn last at the origin and so covers the tiles.
   */
  public static void drawBackdrop()
  {
    if ((overlay == null) || (backdropTile == null) || (graphics == null)) {
      return;
    }
    for (int i = 0; i < screenWidth; i += backdropTile.getWidth()) {
      for (int j = 0; j < screenHeight; j += backdropTile.getHeight()) {
        graphics.drawImage(backdropTile, i, j, 20);
      }
    }
    graphics.drawImage(overlay, 0, 0, 20);
  }
  
  /**
   * Stops all sound before calling the MIDlet's quit.
   */
  public static void shutdown()
  {
    sound.stopAll();
    midlet.quit();
  }
  
  /**
   * Runs once at class load: creates the scratch vectors and the five-slot flag array, and sets
   * the numeric constants declared above.
   */
  static
  {
    long[] lengths = { 694L, 1100L, 189L, 189L, 189L, 189L, 63L, 126L, 63L, 189L, 694L, 884L, 1730L, 2714L, 126L, 884L, 63L };
    
    scratchA = new Vector3D();
    scratchB = new Vector3D();
    
    flags = new short[5];
    
    fixedOne = 4096;
    fixedTwo = 8192;
    fixedEight = 32768;
    fixedFour = 16384;
    fixedSixteen = 65536;
    bitOne = 1;
    bitTwo = 2;
    bitEight = 8;
    bit128 = 128;
    bit512 = 512;
    bit1024 = 1024;
    bit2048 = 2048;
    bit524288 = 524288;
    bit1048576 = 1048576;
    bit131072 = 131072;
    bit262144 = 262144;
    language = 0;
  }
}
