/*
 * Converts a logical-order string into visual order for the printer and shapes Arabic letters into
 * Unicode presentation forms. It then encodes the result either as two bytes per char or as one
 * font byte per char. Both public encoders call arabicAutomata, which scans the text in runs and
 * calls arabicEncode once per letter. arabicEncode reports back through the static fLamCombination
 * and f2set fields, so the letters of a run must be encoded in order, and those fields are shared
 * by every call and thread.
 */
package com.zenrato.printer;

import java.util.Arrays;

public class ZenratoArabic {
	private static final String TAG = "ZenratoArabic";
	private static final boolean D = false;

	/**
	 * Position codes for arabicEncode: ARABIC_SINGLE keeps the base table code, while the other
	 * three add an offset to pick a form.
	 */
	private static final int ARABIC_SINGLE = 0;
	private static final int ARABIC_LAST = 1;
	private static final int ARABIC_FIRST = 2;
	private static final int ARABIC_MIDDLE = 3;

	/**
	 * Set by arabicEncode when it emits a lam-alef ligature. arabicAutomata then skips the alef,
	 * bumps offset and encodes the next letter as FIRST before clearing the flag.
	 */
	private static boolean fLamCombination = false;
	/**
	 * Holds the b2setChar flag of the last letter encoded. LAST and MIDDLE read it and FIRST
	 * ignores it, so a value left by an earlier run or call never shapes a run's first letter.
	 */
	private static boolean f2set = false;

	/**
	 * Writes each shaped char high byte first, so 0xFEFB becomes 0xFE, 0xFB. The result is twice
	 * the shaped length, which is shorter than twice the input when ligatures merged letters.
	 */
	public static byte[] encodeTTF(String str) {
		char[] automata = arabicAutomata(str);
		byte[] byteStr = new byte[automata.length * 2];

		for (int i = 0, j = 0; i < automata.length; i++, j += 2) {
			byteStr[j] = (byte) ((automata[i] & 0xff00) >> 8);
			byteStr[j + 1] = (byte) (automata[i] & 0xff);
		}

		return byteStr;
	}

	public static byte[] encodePFB(String str) {
		char[] automata = arabicAutomata(str);

		return convertUnicode2ArabicPFB(automata);
	}

	// Shapes the Arabic runs and fills the result from the end (visual order).
	private static char[] arabicAutomata(String str) {
		int STRLEN = str.length();
		char source[] = str.toCharArray();
		// Each source index i lands at STRLEN - 1 - i + offset, which mirrors the text. offset
		// counts letters merged into ligatures, so later chars shift up and the result is read
		// from index offset onward.
		char temp[] = new char[STRLEN + 1];
		int offset = 0;

		for (int k = 0, m = 0; k < STRLEN;) {
			// A run is every char from 0x60C up, so Arabic digits, Arabic punctuation and any
			// higher code point stay inside it.
			if (source[k] >= 0x60c) {
				for (m = k; k < STRLEN; k++) {
					if (source[k] < 0x60c)
						break;
				}

				// A one-letter run has no neighbours and is copied unshaped.
				if ((k - m) == 1) {
					temp[STRLEN - m + offset - 1] = source[m];
				} else {
					// For the run lam, alef, beh, the lam gives ligature 0xFEFB plus one, because
					// a non-space follows the alef, so 0xFEFC. m and offset then move past the
					// alef, and the beh is encoded below as ARABIC_SINGLE, giving 0xFE8F.
					temp[STRLEN - m + offset - 1] = arabicEncode(source, m, ARABIC_FIRST);

					if (fLamCombination) {
						m++;
						offset++;
					}

					int i;
					// Inner letters take MIDDLE forms, except the letter right after a ligature,
					// which is encoded as FIRST.
					for (i = m + 1; i < k - 1; i++) {
						if (fLamCombination) {
							fLamCombination = false;
							temp[STRLEN - i + offset - 1] = arabicEncode(source, i, ARABIC_FIRST);
						} else {
							temp[STRLEN - i + offset - 1] = arabicEncode(source, i, ARABIC_MIDDLE);
						}

						if (fLamCombination) {
							i++;
							offset++;
						}
					}

					// The loop leaves i at k - 1 unless a ligature consumed the run's
					// second-to-last letter. A last letter right after a ligature is encoded as
					// SINGLE, and any other last letter as LAST.
					if (i < k) {
						if (fLamCombination) {
							fLamCombination = false;
							temp[STRLEN - k + offset] = arabicEncode(source, k - 1, ARABIC_SINGLE);
						} else {
							temp[STRLEN - k + offset] = arabicEncode(source, i, ARABIC_LAST);
						}
					}

					// Clears the flag when the ligature's alef was the run's last char.
					if (fLamCombination) {
						fLamCombination = false;
					}
				}
			}
			else if (source[k] <= ' ' || source[k] >= 0xff) {
				k++;
				temp[STRLEN - k + offset] = source[k - 1];
			} else {
				// Other chars, from 0x21 to 0xFE (Latin letters, ASCII digits), form a run copied
				// in its own order into the mirrored span. So "ab" as a whole two-char string
				// fills temp[0] and temp[1] unreversed.
				for (m = k; k < STRLEN; k++) {
					if (source[k] <= ' ' || source[k] >= 0xff) {
						break;
					}
				}

				for (int j = 0; j < k - m; j++) {
					temp[STRLEN - k + j + offset] = source[m + j];
				}
			}
		}

		// Slots below offset stay unused when ligatures merged letters. An empty string yields an
		// empty array.
		return Arrays.copyOfRange(temp, offset, STRLEN);
	}

	/**
	 * Maps one letter to a presentation-form code chosen from its position and from f2set, then
	 * stores its own flag in f2set.
	 */
	private static char arabicEncode(final char[] source, int index, int position) {
		char codeFormB = 0x00;
		// b2setChar marks letters after which the next LAST or MIDDLE letter is shaped as if no
		// joining letter came before it.
		boolean b2setChar = false;

		switch (source[index]) {
		case 0x622:
			codeFormB = 0xfe81;
			b2setChar = true;
			break;

		case 0x623:
			codeFormB = 0xfe83;
			b2setChar = true;
			break;

		case 0x624:
			codeFormB = 0xfe85;
			b2setChar = true;
			break;

		case 0x625:
			codeFormB = 0xfe87;
			b2setChar = true;
			break;

		case 0x626:
			codeFormB = 0xfe89;
			b2setChar = false;
			break;

		case 0x627:
			codeFormB = 0xfe8d;
			b2setChar = true;
			break;

		case 0x628:
			codeFormB = 0xfe8f;
			b2setChar = false;
			break;

		case 0x629:
			codeFormB = 0xfe93;
			b2setChar = true;
			break;

		case 0x62a:
			codeFormB = 0xfe95;
			b2setChar = false;
			break;

		case 0x62b:
			codeFormB = 0xfe99;
			b2setChar = false;
			break;

		case 0x62c:
			codeFormB = 0xfe9d;
			b2setChar = false;
			break;

		case 0x62d:
			codeFormB = 0xfea1;
			b2setChar = false;
			break;

		case 0x62e:
			codeFormB = 0xfea5;
			b2setChar = false;
			break;

		case 0x62f:
			codeFormB = 0xfea9;
			b2setChar = true;
			break;

		case 0x630:
			codeFormB = 0xfeab;
			b2setChar = true;
			break;

		case 0x631:
			codeFormB = 0xfead;
			b2setChar = true;
			break;

		case 0x632:
			codeFormB = 0xfeaf;
			b2setChar = true;
			break;

		case 0x633:
			codeFormB = 0xfeb1;
			b2setChar = false;
			break;

		case 0x634:
			codeFormB = 0xfeb5;
			b2setChar = false;
			break;

		case 0x635:
			codeFormB = 0xfeb9;
			b2setChar = false;
			break;

		case 0x636:
			codeFormB = 0xfebd;
			b2setChar = false;
			break;

		case 0x637:
			codeFormB = 0xfec1;
			b2setChar = false;
			break;

		case 0x638:
			codeFormB = 0xfec5;
			b2setChar = false;
			break;

		case 0x639:
			codeFormB = 0xfec9;
			b2setChar = false;
			break;

		case 0x63a:
			codeFormB = 0xfecd;
			b2setChar = false;
			break;

		case 0x641:
			codeFormB = 0xfed1;
			b2setChar = false;
			break;

		case 0x642:
			codeFormB = 0xfed5;
			b2setChar = false;
			break;

		case 0x643:
			codeFormB = 0xfed9;
			b2setChar = false;
			break;

		case 0x644:
			codeFormB = 0xfedd;
			b2setChar = false;
			break;

		case 0x645:
			codeFormB = 0xfee1;
			b2setChar = false;
			break;

		case 0x646:
			codeFormB = 0xfee5;
			b2setChar = false;
			break;

		case 0x647:
			codeFormB = 0xfee9;
			b2setChar = false;
			break;

		case 0x648:
			codeFormB = 0xfeed;
			b2setChar = true;
			break;

		case 0x649:
			codeFormB = 0xfeef;
			b2setChar = true;
			break;

		case 0x64a:
			codeFormB = 0xfef1;
			b2setChar = false;
			break;

		default:
			// Not a letter, such as a digit or the Arabic comma or question mark: kept as it is.
			return source[index];
		}

		// A lam that is not last in its run merges with a following alef variant into one ligature
		// code. Any other next char leaves the lam to the form switch below.
		if (source[index] == 0x644 && position != ARABIC_SINGLE && position != ARABIC_LAST) {
			switch (source[index + 1]) {
			case 0x622:
				codeFormB = 0xfef5;
				fLamCombination = true;
				break;
			case 0x623:
				codeFormB = 0xfef7;
				fLamCombination = true;
				break;
			case 0x625:
				codeFormB = 0xfef9;
				fLamCombination = true;
				break;
			case 0x627:
				codeFormB = 0xfefb;
				fLamCombination = true;
				break;
			default:
				break;
			}

			if (fLamCombination) {
				// At the run start, one is added only if a char other than a space follows the
				// alef. In the middle, one is added unless f2set is set. The lam's own flag,
				// false, is then stored.
				if (position == ARABIC_FIRST && index + 2 < source.length && source[index + 2] != ' ') {
					codeFormB += 1;
				} else if (position == ARABIC_MIDDLE && !f2set) {
					codeFormB += 1;
				}

				f2set = b2setChar;
				return codeFormB;
			}
		}

		// SINGLE keeps the base code. With f2set set, LAST and a b2setChar MIDDLE letter fall back
		// to the plain letter, and FIRST of a b2setChar letter always does. Example: beh (0xFE8F)
		// in MIDDLE with f2set clear gets 0xFE92.
		switch (position) {
		case ARABIC_LAST:
			if (b2setChar) {
				if (f2set) {
					codeFormB = source[index];
				} else {
					codeFormB += 0x01;
				}
			} else {
				if (f2set) {
					codeFormB = source[index];
				} else {
					codeFormB += 0x01;
				}
			}
			break;
		case ARABIC_FIRST:
			if (b2setChar) {
				codeFormB = source[index];
			} else {
				codeFormB += 0x02;
			}
			break;
		case ARABIC_MIDDLE:
			if (b2setChar) {
				if (f2set) {
					codeFormB = source[index];
				} else {
					codeFormB += 0x01;
				}
			} else {
				if (f2set) {
					codeFormB += 0x02;
				} else {
					codeFormB += 0x03;
				}
			}
			break;
		default:
			break;
		}

		f2set = b2setChar;
		return codeFormB;
	}

	/**
	 * Base letters map to the low byte of their table code, so plain 0x628 and 0xFE8F both give
	 * 0x8F. Comma, semicolon and question mark become ASCII signs, and other ASCII passes through.
	 * Anything else, including unlisted code points in 0x60C to 0x64A and Latin-1, becomes 0x3F.
	 */
	private static byte[] convertUnicode2ArabicPFB(char[] UCArabic) {
		byte[] arabicPFB = new byte[UCArabic.length];

		for (int j = 0; j < UCArabic.length; j++) {
			if (UCArabic[j] >= 0x60c && UCArabic[j] <= 0x64a) {
				switch (UCArabic[j]) {
				case 0x60c:
					arabicPFB[j] = 0x2c;
					break;
				case 0x61b:
					arabicPFB[j] = 0x3b;
					break;
				case 0x61f:
					arabicPFB[j] = 0x3f;
					break;
				case 0x621:
					arabicPFB[j] = (byte) 0x80;
					break;
				case 0x622:
					arabicPFB[j] = (byte) 0x81;
					break;
				case 0x623:
					arabicPFB[j] = (byte) 0x83;
					break;
				case 0x624:
					arabicPFB[j] = (byte) 0x85;
					break;
				case 0x625:
					arabicPFB[j] = (byte) 0x87;
					break;
				case 0x626:
					arabicPFB[j] = (byte) 0x89;
					break;
				case 0x627:
					arabicPFB[j] = (byte) 0x8d;
					break;
				case 0x628:
					arabicPFB[j] = (byte) 0x8f;
					break;
				case 0x629:
					arabicPFB[j] = (byte) 0x93;
					break;
				case 0x62A:
					arabicPFB[j] = (byte) 0x95;
					break;
				case 0x62B:
					arabicPFB[j] = (byte) 0x99;
					break;
				case 0x62C:
					arabicPFB[j] = (byte) 0x9d;
					break;
				case 0x62D:
					arabicPFB[j] = (byte) 0xA1;
					break;
				case 0x62E:
					arabicPFB[j] = (byte) 0xA5;
					break;
				case 0x62F:
					arabicPFB[j] = (byte) 0xA9;
					break;
				case 0x630:
					arabicPFB[j] = (byte) 0xAB;
					break;
				case 0x631:
					arabicPFB[j] = (byte) 0xAD;
					break;
				case 0x632:
					arabicPFB[j] = (byte) 0xAF;
					break;
				case 0x633:
					arabicPFB[j] = (byte) 0xB1;
					break;
				case 0x634:
					arabicPFB[j] = (byte) 0xB5;
					break;
				case 0x635:
					arabicPFB[j] = (byte) 0xB9;
					break;
				case 0x636:
					arabicPFB[j] = (byte) 0xBD;
					break;
				case 0x637:
					arabicPFB[j] = (byte) 0xC1;
					break;
				case 0x638:
					arabicPFB[j] = (byte) 0xC5;
					break;
				case 0x639:
					arabicPFB[j] = (byte) 0xC9;
					break;
				case 0x63A:
					arabicPFB[j] = (byte) 0xCD;
					break;
				case 0x641:
					arabicPFB[j] = (byte) 0xD1;
					break;
				case 0x642:
					arabicPFB[j] = (byte) 0xD5;
					break;
				case 0x643:
					arabicPFB[j] = (byte) 0xD9;
					break;
				case 0x644:
					arabicPFB[j] = (byte) 0xDD;
					break;
				case 0x645:
					arabicPFB[j] = (byte) 0xE1;
					break;
				case 0x646:
					arabicPFB[j] = (byte) 0xE5;
					break;
				case 0x647:
					arabicPFB[j] = (byte) 0xE9;
					break;
				case 0x648:
					arabicPFB[j] = (byte) 0xED;
					break;
				case 0x649:
					arabicPFB[j] = (byte) 0xEF;
					break;
				case 0x64A:
					arabicPFB[j] = (byte) 0xF1;
					break;
				default:
					arabicPFB[j] = (byte) 0x3F;
					break;
				}
			}
			else if (UCArabic[j] >= 0xfe80 && UCArabic[j] <= 0xfefc) {
				// The low byte selects the glyph, so 0xFEFC becomes 0xFC.
				arabicPFB[j] = (byte) (UCArabic[j] & 0xff);
			} else if (UCArabic[j] < 0x80) {
				arabicPFB[j] = (byte) (UCArabic[j] & 0xff);
			} else {
				arabicPFB[j] = (byte) 0x3F;
			}
		}
		return arabicPFB;
	}
}
