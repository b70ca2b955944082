/*
 * Loads a resource of "KEY: value" lines into a shared hashtable and keeps only the entries of one
 * language, chosen from a "LANGUAGES:" line. loadStrings first calls detectLanguage, which scans
 * the whole resource to set languages and languageIndex. It then reopens the resource and applies
 * that choice to every key. translate, getBoolean and getInt read the table and must run only
 * after loadStrings. The class also holds key byte arrays, hex decoding with an XOR key, a random
 * id helper and static key-press flags that resetFlags clears.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

final class Strings {
	/** The hashtable for the strings. */
	static Hashtable strings;
	/** Set once the ".dat" resource is used; its lines are then read with readUTF. */
	private static boolean useDatFormat;
	/**
	 * Stays -1 until detectLanguage reads a "LANGUAGES:" line; then it is the chosen position, or
	 * 0 when the requested one is out of range.
	 */
	static int languageIndex = -1;
	/**
	 * Language codes from the "LANGUAGES:" line in file order; null when there is no such line,
	 * and then loadStrings keeps every key unchanged.
	 */
	static String[] languages = null;
	static byte[] midletVendorKey;
	static byte[] microEditionVersionKey;
	static byte[] microEditionSdkKey;
	static byte[] microEditionPlatformKey;
	static byte[] midletVersionKey;
	static byte[] midletCldcKey;
	static byte[] manifestPath;
	static byte[] midletJarSizeKey;
	static byte[] midletJarUrlKey;
	static byte[] midletMidpKey;
	static byte[] heapSizeKey;
	/**
	 * Key-press state shared through static fields; resetFlags clears these and lastKeyCode but
	 * leaves the soft key codes alone.
	 */
	static boolean upPressed;
	static boolean downPressed;
	static boolean leftPressed;
	static boolean rightPressed;
	static boolean firePressed;
	static boolean leftSoftPressed;
	static boolean rightSoftPressed;
	static boolean pausePressed;
	static int leftSoftKeyCode;
	static int leftSoftKeyAltCode;
	static int rightSoftKeyCode;
	static int rightSoftKeyAltCode;
	static int lastKeyCode;

	static {
		heapSizeKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101};
		midletVendorKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
		microEditionVersionKey = new byte[]{77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
		microEditionSdkKey = new byte[]{77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
		microEditionPlatformKey = new byte[]{109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114,
				109};
		midletVersionKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
		midletCldcKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
		manifestPath = new byte[]{47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
		midletJarSizeKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
		midletJarUrlKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
		midletMidpKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
		leftSoftKeyCode = -6;
		// The alternate soft key codes start at 0.
		leftSoftKeyAltCode = 0;
		rightSoftKeyCode = -7;
		rightSoftKeyAltCode = 0;
	}

	/**
	 * Reads one line. In UTF mode a single readUTF entry is returned; otherwise bytes are
	 * collected up to a CR and the following byte is skipped. Returns null for an empty line.
	 */
	static final String readLine(DataInputStream stream, boolean utf) throws IOException {
		// In UTF mode the end of the stream arrives as an EOFException, which both callers catch
		// to end their loops.
		if (utf) {
			return stream.readUTF();
		}
		StringBuffer buffer = new StringBuffer();
		try {
			byte readByte;
			// In text mode each byte becomes one char, bytes above 127 as Latin-1. The byte after CR
			// is skipped as the LF of a CRLF pair.
			while ((readByte = stream.readByte()) != '\r') {
				buffer.append((char) (readByte & 0xFF));
			}
			stream.readByte();
		} catch (Exception ignored) {}
		// An empty line returns null, which ends the read loops in both callers, so no later line
		// is read. At end of stream the exception is swallowed, so a last line without a CR is
		// still returned if it has bytes.
		if (buffer.length() <= 0) {
			return null;
		}
		return buffer.toString();
	}

	/**
	 * Reads every line, so the last "LANGUAGES:" line wins. Returns the requested index when
	 * valid; otherwise returns -1 and sets languageIndex to 0. loadStrings ignores the return
	 * value.
	 */
	private static int detectLanguage(String resource, int language) throws IOException {
		languages = null;
		int parsedLanguage = -1;
		languageIndex = -1;
		InputStream inputStream = GameMidlet.openResource(resource + ".txt");
		if (inputStream == null){
			inputStream = GameMidlet.openResource(resource + ".dat");
			useDatFormat = true;
		}
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		try {
			String line;
			while ((line = readLine(dataInputStream, useDatFormat)) != null) {
				int colon;
				if (line.startsWith("LANGUAGES:") && (colon = line.indexOf(':')) > -1) {
					// colon + 2 skips the colon and one space, so "LANGUAGES: ENG,FRA" yields
					// {"ENG","FRA"}; a space after a comma would stay in the next code.
					languages = splitString(line.substring(colon + 2, line.length()), ',');
					if (language >= 0 && language < languages.length) {
						parsedLanguage = language;
						languageIndex = language;
						continue;
					}
					languageIndex = 0;
					parsedLanguage = -1;
				}
			}
		} catch (EOFException ignored) {}
		dataInputStream.close();
		System.gc();
		return parsedLanguage;

	}

	protected static void loadStrings(String resource, int language) throws IOException {
		detectLanguage(resource, language);
		// A fresh table is made on each call, so entries from an earlier load are dropped.
		strings = new Hashtable();
		InputStream inputStream;
		// The stream closed by detectLanguage is reopened here, trying ".txt" before ".dat".
		if ((inputStream = GameMidlet.openResource(resource + ".txt")) == null) {
			inputStream = GameMidlet.openResource(resource + ".dat");
			useDatFormat = true;
		}
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		try {
			String line;
			while ((line = readLine(dataInputStream, useDatFormat)) != null) {
				int colon;
				// Only lines with a colon become entries. The value starts two characters after
				// the colon, so "TITLE_ENG: Hello" stores "Hello", and "TITLE_ENG:" stores "".
				if ((colon = line.indexOf(':')) > -1) {
					String key = line.substring(0, colon);
					boolean keep = true;
					if (languages != null) {
						if (line.startsWith("LNG_NAME_")) {
							// Language name entries are renumbered by their position in the language list
							for (int lang = 0; lang < languages.length; lang++) {
								if (key.equals("LNG_NAME_" + languages[lang])) {
									// With languages {"ENG","FRA"}, "LNG_NAME_FRA" becomes
									// "LNG_NAME_1"; cutting three characters assumes
									// three-character codes.
									key = line.substring(0, colon - 3) + lang;
								}
							}
						} else {
							// Entries of other languages are skipped; the selected language's 3-character suffix is stripped
							for (int lang = 0; lang < languages.length; lang++) {
								if (languageIndex != lang) {
									if (key.endsWith(languages[lang])) {
										keep = false;
									}
								} else if (key.endsWith(languages[languageIndex])) {
									// With languageIndex 1 of {"ENG","FRA"}, "TITLE_ENG" is
									// dropped and "TITLE_FRA" is stored as "TITLE_", keeping the
									// underscore.
									key = line.substring(0, colon - 3);
								}
							}
						}
					}
					if (keep) {
						String value = line.substring(Math.min(colon + 2, line.length()), line.length());
						// A later duplicate key replaces the earlier value.
						strings.put(key, value);
					}
				}
			}
		} catch (EOFException ignored) {}
		dataInputStream.close();
		System.gc();
	}

	/**
	 * Falls back to the key itself, so a missing entry shows its key; strings must already be set
	 * by loadStrings.
	 */
	static final String translate(String key) {
		String value;
		if ((value = (String)strings.get(key)) == null) {
			value = key;
		}
		return value;
	}

	/** The second argument is not used; a missing or unparsable value reads as false. */
	static final boolean getBoolean(String key, boolean defaultValue) {
		String value;
		boolean result;
		if ((value = (String)strings.get(key)) == null) {
			result = false;
		} else {
			try {
				// Any nonzero number counts as true, so "2" and "-1" read as true and "0" as
				// false.
				result = Integer.parseInt(value) != 0;
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	static final int getInt(String key, int defaultValue) {
		String value;
		int result;
		if ((value = (String)strings.get(key)) == null) {
			result = defaultValue;
		} else {
			try {
				// "12" gives 12, while "12a" or " 12" fall back to defaultValue.
				result = Integer.parseInt(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * Counts delimiters to size the array, then takes fields off the end. "A,,B" gives
	 * {"A","","B"}, an empty input gives one empty string, and nothing is trimmed.
	 */
	static final String[] splitString(String input, char delimiter) {
		int i = 1;

		int numDelimiters;
		for(numDelimiters = 0; numDelimiters < input.length(); ++numDelimiters) {
			if (input.charAt(numDelimiters) == delimiter) {
				++i;
			}
		}

		String[] retArr = new String[i];

		while(--i > 0) {
			retArr[i] = input.substring(input.lastIndexOf(delimiter) + 1);
			input = input.substring(0, input.lastIndexOf(delimiter));
		}

		retArr[0] = input;
		return retArr;
	}

	/**
	 * Digits map to 0-9 and letters of either case to 10 upward, so 'G' gives 16; other characters
	 * give 0. hexToBytes masks each result to four bits.
	 */
	private static int hexDigitValue(int ch) {
		if (ch >= 48 && ch <= 57) {
			return ch - 48;
		} else if (ch >= 65 && ch <= 90) {
			return ch - 65 + 10;
		} else {
			return ch >= 97 && ch <= 122 ? ch - 97 + 10 : 0;
		}
	}

	static byte[] hexToBytes(String hexString, int xorKey) {
		// The length is halved because each byte takes two characters.
		byte[] bytes = new byte[hexString.length() >> 1];
		int s = 0;

		for(int z = 0; s < hexString.length(); ++z) {
			// The high digit comes first and the byte is then XORed with xorKey: "4f" gives 0x4F
			// with key 0 and 0xB0 with key 0xFF.
			bytes[z] = (byte)((hexDigitValue(hexString.charAt(s)) << 4 & 240 | hexDigitValue(hexString.charAt(s + 1)) & 15) ^ xorKey);
			s += 2;
		}

		return bytes;
	}

	static int nextRandomId() {
		// The remainder lies between -48641 and 48641, so the sum stays within 90052 to 187334 and
		// Math.abs leaves it unchanged; each call makes a new Random.
		return Math.abs(new Random().nextInt() % 48642 + 138693);
	}

	static void resetFlags() {
		lastKeyCode = 0;
		pausePressed = false;
		rightSoftPressed = false;
		leftSoftPressed = false;
		firePressed = false;
		rightPressed = false;
		leftPressed = false;
		downPressed = false;
		upPressed = false;
	}
}
