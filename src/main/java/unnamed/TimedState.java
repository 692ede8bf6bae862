/*
 * Base for a screen or game state that keeps a bitmask of held keys, a bitmask of state flags and
 * a frame clock. Key presses turn device key codes into Game bit constants and notify the subclass
 * through onKeyFlagSet. setState merges flag changes and reports them through onStateChanged.
 * start must run before the first tick, which then advances the per-frame delta and, unless bit 2
 * is set, the total time.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class TimedState {

    public long currentTime;
    public long lastTime;
    public long totalTime;	
    /**
     * Milliseconds between the last two ticks, never below 1.
     */
    public long lastDelta;
	public long stateBits;	
	/**
	 * Bits for the keys currently held, set by setKeyFlag and cleared by clearKeyFlag.
	 */
	public int keyFlags;	

	public TimedState() {
	}

	public abstract int loadStep();        	
	public abstract void onPause();             
	public abstract void onKeyFlagSet(int key); 
	public abstract void onStateChanged(long bitsAdded, long bitsRemoved);
	public abstract void onFrame();
	public abstract void drawBackground();
	public abstract void drawOverlay();	
	public abstract void onUnload();    	

	public final void clearKeyFlags() {
		keyFlags = 0;
	}

    /**
     * Keys outside the table return without changing keyFlags or calling the hook; several codes
     * share one bit, e.g. NUM2 and -1 both set bitUp.
     */
    public final void setKeyFlag(int key) {
    	switch(key) {
    	case Canvas.KEY_NUM0:	keyFlags |= Game.bitOne; onKeyFlagSet(Game.bitOne); break;
    	case Canvas.KEY_NUM1:   keyFlags |= Game.bitTwo; onKeyFlagSet(Game.bitTwo); break;
    	case Canvas.KEY_NUM2:	keyFlags |= Game.bitUp; onKeyFlagSet(Game.bitUp); break;
    	case Canvas.KEY_NUM3:   keyFlags |= Game.bitEight; onKeyFlagSet(Game.bitEight); break;
    	case Canvas.KEY_NUM4:   keyFlags |= Game.bitLeft; onKeyFlagSet(Game.bitLeft); break;
    	case Canvas.KEY_NUM5:	keyFlags |= Game.bitFire; onKeyFlagSet(Game.bitFire); break;
    	case Canvas.KEY_NUM6:	keyFlags |= Game.bitRight; onKeyFlagSet(Game.bitRight); break;
    	case Canvas.KEY_NUM7:   keyFlags |= Game.bit128; onKeyFlagSet(Game.bit128); break;
    	case Canvas.KEY_NUM8:   keyFlags |= Game.bitDown; onKeyFlagSet(Game.bitDown); break;
    	case Canvas.KEY_NUM9: 	keyFlags |= Game.bit512; onKeyFlagSet(Game.bit512); break;
    	case Canvas.KEY_STAR:   keyFlags |= Game.bit1024; onKeyFlagSet(Game.bit1024); break;
    	case Canvas.KEY_POUND:	keyFlags |= Game.bit2048;	onKeyFlagSet(Game.bit2048); break;
	    case -1: keyFlags |= Game.bitUp;  onKeyFlagSet(Game.bitUp); break;
    	case -2: keyFlags |= Game.bitDown;  onKeyFlagSet(Game.bitDown); break;
    	case -3: keyFlags |= Game.bitLeft;  onKeyFlagSet(Game.bitLeft); break;
	    case -4: keyFlags |= Game.bitRight;  onKeyFlagSet(Game.bitRight); break;		
    	case -5: keyFlags |= Game.bitFire;  onKeyFlagSet(Game.bitFire); break;
        case -6: keyFlags |= Game.bit131072;  onKeyFlagSet(Game.bit131072); break;
    	case -7: keyFlags |= Game.bit262144;  onKeyFlagSet(Game.bit262144); break;
    	case -8: keyFlags |= 0x400000;  onKeyFlagSet(0x400000); break;
    	case -10: keyFlags |= 0x800000;  onKeyFlagSet(0x800000); break;
    	case -11: keyFlags |= 0x200000;  onKeyFlagSet(0x200000); break;
    	case -666: keyFlags |= Game.bit524288;  onKeyFlagSet(Game.bit524288); break;    	
    	case -999: keyFlags |= Game.bit1048576; onKeyFlagSet(Game.bit1048576); break;
    	default: return;
    	}
    }

    /**
     * Unlike setKeyFlag this calls no hook; because keys share bits, releasing NUM2 clears bitUp
     * even while -1 is still held.
     */
    public final void clearKeyFlag(int key) {
    	switch(key) {
    		case Canvas.KEY_NUM0:	keyFlags &= ~Game.bitOne; break;
    		case Canvas.KEY_NUM1:   keyFlags &= ~Game.bitTwo; break;
    		case Canvas.KEY_NUM2:	keyFlags &= ~Game.bitUp; break;
    		case Canvas.KEY_NUM3:   keyFlags &= ~Game.bitEight; break;
    		case Canvas.KEY_NUM4:   keyFlags &= ~Game.bitLeft; break;
    		case Canvas.KEY_NUM5:	keyFlags &= ~Game.bitFire; break;
    		case Canvas.KEY_NUM6:	keyFlags &= ~Game.bitRight; break;
    		case Canvas.KEY_NUM7:   keyFlags &= ~Game.bit128; break;
    		case Canvas.KEY_NUM8:   keyFlags &= ~Game.bitDown; break;
    		case Canvas.KEY_NUM9: 	keyFlags &= ~Game.bit512; break;
    		case Canvas.KEY_STAR:   keyFlags &= ~Game.bit1024;  break;
    		case Canvas.KEY_POUND:	keyFlags &= ~Game.bit2048;	break;
		    case -1: keyFlags &= ~Game.bitUp;  break;
	    	case -2: keyFlags &= ~Game.bitDown;  break;
	    	case -3: keyFlags &= ~Game.bitLeft;  break;
		    case -4: keyFlags &= ~Game.bitRight;  break;		
	    	case -5: keyFlags &= ~Game.bitFire;  break;
	        case -6: keyFlags &= ~Game.bit131072;  break;
	    	case -7: keyFlags &= ~Game.bit262144;  break;
	    	case -8: keyFlags &= ~0x400000;  break;
	    	case -10: keyFlags &= ~0x800000;  break;
	    	case -11: keyFlags &= ~0x200000;  break;
	    	case -666: keyFlags &= ~Game.bit524288;  break;    	
	    	case -999: keyFlags &= ~Game.bit1048576; break;
	    	default: return;
    	}
    }

    public final void setState(long stateBitsAdded, long stateBitsRemoved) {
    	// Additions are applied before removals, so a bit present in both masks ends cleared.
    	stateBits |= stateBitsAdded;
    	stateBits &= (~stateBitsRemoved);
        // leaving the pause state restarts the frame timer
        if (stateBitsRemoved == 2L) {
            currentTime = lastTime = System.currentTimeMillis();
            lastDelta = 1L;
        }
        // The hook runs after the bits are updated, so it sees the new stateBits.
        onStateChanged(stateBitsAdded, stateBitsRemoved);
    }

	public final void clearState() {
		stateBits = 0L;
	}

	/**
	 * Must come before the first tick; otherwise currentTime starts at 0 and the first delta spans
	 * the whole system clock value.
	 */
	public final void start() {
		currentTime = lastTime = System.currentTimeMillis();
		totalTime = 0L;
		lastDelta = 1L;
	}

	public final void tick() {
		lastTime = currentTime;
		currentTime = System.currentTimeMillis();
		// Example: ticks at 1000 and then 1016 give lastDelta 16; two ticks in the same
		// millisecond give 1, so the delta is never zero.
		lastDelta = currentTime == lastTime ? 1L : currentTime - lastTime;
		// total time only advances while not paused
		if ((stateBits & 2L) == 0L) {
			totalTime += lastDelta;
		}
	}
}
