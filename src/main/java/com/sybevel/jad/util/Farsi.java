package com.sybevel.jad.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Arabic text helpers. Convert joins Arabic letters into their contextual presentation forms
 * (Arabic Presentation Forms-B) for views that do not shape Arabic themselves.
 */
public class Farsi {

	/*
	 * letter, isolated, final, initial, medial. A letter without initial/medial forms (0) joins
	 * only to the letter before it.
	 */
	private static final char[][] FORMS = {
			{ '\u0621', '\uFE80', 0, 0, 0 }, // hamza (joins neither side)
			{ '\u0622', '\uFE81', '\uFE82', 0, 0 }, // alef madda
			{ '\u0623', '\uFE83', '\uFE84', 0, 0 }, // alef hamza above
			{ '\u0624', '\uFE85', '\uFE86', 0, 0 }, // waw hamza
			{ '\u0625', '\uFE87', '\uFE88', 0, 0 }, // alef hamza below
			{ '\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C' }, // yeh hamza
			{ '\u0627', '\uFE8D', '\uFE8E', 0, 0 }, // alef
			{ '\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92' }, // beh
			{ '\u0629', '\uFE93', '\uFE94', 0, 0 }, // teh marbuta
			{ '\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98' }, // teh
			{ '\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C' }, // theh
			{ '\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0' }, // jeem
			{ '\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4' }, // hah
			{ '\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8' }, // khah
			{ '\u062F', '\uFEA9', '\uFEAA', 0, 0 }, // dal
			{ '\u0630', '\uFEAB', '\uFEAC', 0, 0 }, // thal
			{ '\u0631', '\uFEAD', '\uFEAE', 0, 0 }, // reh
			{ '\u0632', '\uFEAF', '\uFEB0', 0, 0 }, // zain
			{ '\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4' }, // seen
			{ '\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8' }, // sheen
			{ '\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC' }, // sad
			{ '\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0' }, // dad
			{ '\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4' }, // tah
			{ '\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8' }, // zah
			{ '\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC' }, // ain
			{ '\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0' }, // ghain
			{ '\u0640', '\u0640', '\u0640', '\u0640', '\u0640' }, // tatweel
			{ '\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4' }, // feh
			{ '\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8' }, // qaf
			{ '\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC' }, // kaf
			{ '\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0' }, // lam
			{ '\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4' }, // meem
			{ '\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8' }, // noon
			{ '\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC' }, // heh
			{ '\u0648', '\uFEED', '\uFEEE', 0, 0 }, // waw
			{ '\u0649', '\uFEEF', '\uFEF0', 0, 0 }, // alef maksura
			{ '\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4' }, // yeh
	};

	/* lam followed by: alef madda, alef hamza above, alef hamza below, alef -> isolated, final */
	private static final char[][] LAM_ALEF = {
			{ '\u0622', '\uFEF5', '\uFEF6' },
			{ '\u0623', '\uFEF7', '\uFEF8' },
			{ '\u0625', '\uFEF9', '\uFEFA' },
			{ '\u0627', '\uFEFB', '\uFEFC' },
	};

	private static final int ISOLATED = 1, FINAL = 2, INITIAL = 3, MEDIAL = 4;

	/**
	 * No Arabic font ships with the app, so the platform default is used.
	 */
	public static Typeface GetFarsiFont(Context context) {
		return Typeface.DEFAULT;
	}

	/**
	 * Replaces each Arabic letter with its isolated, initial, medial or final form, and lam + alef
	 * with their ligature. Other characters, and null, come back unchanged.
	 */
	public static String Convert(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			char[] forms = forms(c);
			if (forms == null) {
				out.append(c);
				continue;
			}
			char[] prev = forms(neighbour(text, i, -1));
			boolean joinsPrev = prev != null && prev[INITIAL] != 0 && forms[FINAL] != 0;

			if (c == '\u0644' && i + 1 < len) {
				char[] ligature = lamAlef(text.charAt(i + 1));
				if (ligature != null) {
					out.append(joinsPrev ? ligature[2] : ligature[1]);
					i++;
					continue;
				}
			}

			char[] next = forms(neighbour(text, i, 1));
			boolean joinsNext = next != null && forms[INITIAL] != 0 && next[FINAL] != 0;

			if (joinsPrev && joinsNext)
				out.append(forms[MEDIAL]);
			else if (joinsPrev)
				out.append(forms[FINAL]);
			else if (joinsNext)
				out.append(forms[INITIAL]);
			else
				out.append(forms[ISOLATED]);
		}
		return out.toString();
	}

	private static char[] forms(char c) {
		if (c < '\u0621' || c > '\u064A') {
			return null;
		}
		for (char[] row : FORMS) {
			if (row[0] == c)
				return row;
		}
		return null;
	}

	private static char[] lamAlef(char c) {
		for (char[] row : LAM_ALEF) {
			if (row[0] == c)
				return row;
		}
		return null;
	}

	/* nearest character in direction step, skipping harakat (which do not break joining) */
	private static char neighbour(String text, int i, int step) {
		for (int j = i + step; j >= 0 && j < text.length(); j += step) {
			char c = text.charAt(j);
			if (!((c >= '\u064B' && c <= '\u0652') || c == '\u0670'))
				return c;
		}
		return 0;
	}
}
