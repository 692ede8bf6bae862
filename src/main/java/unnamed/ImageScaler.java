/*
 * Static helpers that scale coordinates and images to the device screen. setup must run first,
 * because it fixes the factors used by scaledX and scaledY and the device and art sizes that
 * loadScaled compares. Both image loaders read pixels with getRGB, resample them by nearest
 * neighbour and build a new alpha-enabled image. Any failure is printed, and the method returns
 * whatever image it holds, which may be null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageScaler {
	private static float scaleX;
	private static float scaleY;

	private static int deviceWidth;
	private static int deviceHeight;

	private static int artWidth;
	private static int artHeight;

	public static void setup(int dw, int dh, int sw, int sh, int rw, int rh) {
		deviceWidth = dw;
		deviceHeight = dh;
		artWidth = rw;
		artHeight = rh;

		scaleX = (float) deviceWidth / sw;
		scaleY = (float) deviceHeight / sh;
	}

	public static int scaledX(int val) {
		return (int) (scaleX * val);
	}

	public static int scaledY(int val) {
		return (int) (scaleY * val);
	}

	public static Image loadScaled(String path) {
		Image img = null;
		try {
			img = loadImage(path);
			// Both axes take the smaller of the two ratios so the art keeps its proportions and
			// fits the device: a device of 240x320 with art of 176x208 gives sx 1.36 and sy 1.54,
			// and both become 1.36.
			if ((deviceWidth != artWidth) || (deviceHeight != artHeight)) {

				float sx = (float) deviceWidth / artWidth;
				float sy = (float) deviceHeight / artHeight;

				if (sx < sy) {
					sy = sx;
				} else {
					sx = sy;
				}

				int width = img.getWidth();
				int height = img.getHeight();

				int[] srcImg = new int[width * height];

				int[] ary_img = new int[(int) (width * sx)
						* (int) (height * sy)];
				img.getRGB(srcImg, 0, width, 0, 0, width, height);
				ary_img = resample(srcImg, ary_img, width, (int) (width * sx));
				img = Image.createRGBImage(ary_img, (int) (width * sx),
						(int) (height * sy), true);
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	public static Image loadResized(String path, int width, int height) {
		Image img = null;
		try {
			img = loadImage(path);
			int oW = img.getWidth();
			int oH = img.getHeight();
			if (oW != width || oH != height) {
				int[] srcImg = new int[oW * oH];

				int[] ary_img = new int[width * height];
				img.getRGB(srcImg, 0, oW, 0, 0, oW, oH);
				ary_img = resample(srcImg, ary_img, oW, width);
				img = Image.createRGBImage(ary_img, width, height, true);
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	private static int[] resample(int[] srcImg, int[] ary_img, int oW, int width) {

		// Source height comes from the array length, so each array must be exactly width times
		// height. Indices use integer division: shrinking oW 100 to width 50 maps x 49 to 49*99/49
		// = 99, and a target width or height of 1 divides by zero.
		int oH = srcImg.length / oW;
		int height = ary_img.length / width;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int xx = (int) Math.floor((x * (oW - 1)) / (width - 1));
				int yy = (int) Math.floor((y * (oH - 1)) / (height - 1));
				ary_img[x + (y * width)] = srcImg[xx + (oW * yy)];
			}
		}
		return ary_img;
	}

	public static Image loadImage(String pPicturePath) {
		Image img = null;
		try {
			img = Image.createImage(pPicturePath);
		} catch (Exception e) {
			System.out
					.println("Fehler beim Einlesen von: " + pPicturePath + "");
			e.printStackTrace();
		}
		return img;
	}
}
