/*
 * Holds a fixed table of 122 localized strings, loaded from a resource of consecutive readUTF
 * entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;


public final class Strings {

	private static String[] strings;
	private static int language;

	static {
		strings = new String[122];
		language = Game.language;
	}

	public final void setLanguage(int language) {

		Strings.language = language;
		InputStream inStream = null;

		try {
			// Only language 0 opens a resource; any other value leaves the stream null, so the
			// first read throws and every entry becomes the error marker.
			switch (Strings.language) {
			// International
			case 0:
				inStream = this.getClass()
						.getResourceAsStream("/data/gb.lang");
				break;

			default:
				break;
			}

			final DataInputStream din = new DataInputStream(inStream);

			// The resource must hold at least 122 entries; a shorter one throws and replaces even
			// the entries already read.
			for (int x = 0; x < strings.length; x++) {
				strings[x] = din.readUTF();
			}

			din.close();

			try {
				strings[20] = "Tony Hawk's Downhill Jam v"
						+ Game.midlet
								.getAppProperty("MIDlet-Version") + " "
						+ strings[20];
			} catch (final Exception e) {
				strings[20] = "Tony Hawk's Downhill Jam v?.?.? "
						+ strings[20];
			}

		} catch (final Exception exception) {
			for (int x = 0; x < strings.length; x++)
				strings[x] = "<ERROR|LANG>";
		}
	}

	/**
	 * There is no range check: ids outside 0 to 121 throw, and entries stay null until setLanguage
	 * has run.
	 */
	public static String getString(int id) {

		return strings[id];
	}
}
