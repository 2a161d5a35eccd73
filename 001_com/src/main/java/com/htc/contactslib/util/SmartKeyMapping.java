/*
 * Folds letters to lowercase for key matching. It covers 'A' to 'Z' and the Greek and Cyrillic
 * uppercase ranges given by the constants, and it also maps a fixed set of other code points to
 * chosen lowercase targets.
 */
package com.htc.contactslib.util;

public class SmartKeyMapping {

	public static final int UPBOUND_NUMBER = '0';

	public static final int LOWBOUND_NUMBER = '9';

	public static final int UBOUND_UPPERCASE_EN_US = 'A';

	public static final int LBOUND_UPPERCASE_EN_US = 'Z';

	public static final int UBOUND_LOWERCASE_EN_US = 'a';

	public static final int LBOUND_LOWERCASE_EN_US = 'z';

	public static final int UBOUND_UPPERCASE_EN_GR = 913;

	public static final int LBOUND_UPPERCASE_EN_GR = 937;

	public static final int UBOUND_LOWERCASE_EN_GR = 945;

	public static final int LBOUND_LOWERCASE_EN_GR = 969;

	public static final int UBOUND_UPPERCASE_RU_RU = 1040;

	public static final int LBOUND_UPPERCASE_RU_RU = 1071;

	public static final int UBOUND_LOWERCASE_RU_RU = 1072;

	public static final int LBOUND_LOWERCASE_RU_RU = 1103;

	/**
	 * Returns null or empty input unchanged. Otherwise it scans by index, and each matching
	 * character is replaced at every position in the string at once. Each replacement swaps one
	 * char for one char, so the length and later indices stay aligned.
	 */
	public static String transformLowerCase(String string) {

		if (string == null || string.length() <= 0) {
			return string;
		}

		int length = string.length();

		for (int i = 0; i < length; i++) {

			char key = string.charAt(i);

			if ((key >= UBOUND_UPPERCASE_EN_US && key <= LBOUND_UPPERCASE_EN_US)
					|| (key >= UBOUND_UPPERCASE_EN_GR && key <= LBOUND_UPPERCASE_EN_GR)
					|| (key >= UBOUND_UPPERCASE_RU_RU && key <= LBOUND_UPPERCASE_RU_RU)) {

				// One offset, 'z' minus 'Z' = 32, serves all three ranges: 'A' (65) becomes 97,
				// and the uppercase starts 913 and 1040 land on the lowercase starts 945 and 1072.
				string = string.replace(key, (char) (key + LBOUND_LOWERCASE_EN_US - LBOUND_UPPERCASE_EN_US));

			} else if (key == 902) {
				// Code points outside the ranges fold to fixed targets; several targets, such as
				// 945 and 969, are the bounds of the lowercase range named EN_GR.
				string = string.replace(key, (char) 945);
			} else if (key == 904) {
				string = string.replace(key, (char) 949);
			} else if (key == 905) {
				string = string.replace(key, (char) 951);
			} else if (key == 906 || key == 912 || key == 938) {
				string = string.replace(key, (char) 953);
			} else if (key == 908) {
				string = string.replace(key, (char) 959);
			} else if (key == 910 || key == 939) {
				string = string.replace(key, (char) 965);
			} else if (key == 911) {
				string = string.replace(key, (char) 969);
			} else if (key == 940) {
				string = string.replace(key, (char) 945);
			} else if (key == 941) {
				string = string.replace(key, (char) 949);
			} else if (key == 942) {
				string = string.replace(key, (char) 951);
			} else if (key == 943) {
				string = string.replace(key, (char) 953);
			} else if (key == 944) {
				string = string.replace(key, (char) 965);
			} else if (key == 971) {
				string = string.replace(key, (char) 965);
			} else if (key == 970) {
				string = string.replace(key, (char) 953);
			} else if (key == 972) {
				string = string.replace(key, (char) 959);
			} else if (key == 973) {
				string = string.replace(key, (char) 965);
			} else if (key == 974) {
				string = string.replace(key, (char) 969);
			}
		}

		// String is immutable, so the caller must use this return value.
		return string;
	}
}
