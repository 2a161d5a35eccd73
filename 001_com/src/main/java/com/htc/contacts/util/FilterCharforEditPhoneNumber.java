/*
 * Removes the characters in filterChar (brackets, space, period, comma, hyphen and one more) from
 * phone-number text in place. The watcher runs this after every edit.
 */
package com.htc.contacts.util;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.HashSet;

public class FilterCharforEditPhoneNumber {

	private static HashSet<Character> filterChar = new HashSet<Character>();

	static {
		filterChar.add('(');
		filterChar.add(')');
		filterChar.add(' ');
		filterChar.add('.');
		filterChar.add(',');
		filterChar.add('-');
		filterChar.add('\u0024');
	}

	public static Editable filterChars(Editable s) {
		if (s != null) {
			for (int index = 0; index < s.length(); index++) {
				char c = s.charAt(index);
				if (filterChar.contains(c)) {
					s.delete(index, index + 1);
					// Deleting shifts the rest of the text left, so the index steps back to check
					// the character that moved in. In "1--2" both hyphens go.
					index--;
				}
			}
		}
		return s;
	}

	public static TextWatcher obtainFilterCharPhonenumberWatcher() {
		return new FilterCharPhonenumberWatcher();
	}

	private static class FilterCharPhonenumberWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			// Editing the Editable here fires the watcher again. That nested call finds nothing
			// left to remove, so it stops.
			FilterCharforEditPhoneNumber.filterChars(editable);			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

}
