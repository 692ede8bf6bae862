/*
 * Fixed-point easing between two ints, with 4096 standing for 1.0, plus a screen layout helper.
 */
package unnamed;

public final class Interpolator {

	private Interpolator() {
	}

	public static int lerpEaseIn(int from, int to, int time) {
		if (time > 4096) {
			return to;
		} else if (time < 0) {
			return from;
		}

		// At time 2048 the weight is 4096 - 1024 = 3072, so the result lies three quarters of the
		// way to `to`.
		final int weight = (-(((time - 4096) * (time - 4096)) >> 12) + 4096);

		return (from * (4096 - weight) + to * weight) >> 12;
	}

	public static int lerpEaseOut(int from, int to, int time) {
		if (time > 4096) {
			return to;
		} else if (time < 0) {
			return from;
		}

		// Mirror curve: at time 2048 the weight 3072 falls on `from`, giving one quarter of the
		// way.
		final int weight = (-((time * time) >> 12) + 4096);

		return (from * weight + to * (4096 - weight)) >> 12;
	}

	public static int getLayout()

	{
		return calcLayout();
	}

	private static int calcLayout()

	{

		// For screenHeight 320 and font height 16: 320 - 112 - 8 + 2 = 202.
		final int splitline = Game.screenHeight - 7 * Clock.getFontHeight()
				- (Clock.getFontHeight() >> 1) + 2;

		return splitline;

	}

}
