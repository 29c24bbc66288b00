package com.ellebex.net.utils;

import java.util.regex.Pattern;

/**
 * Checks of the values the user types in the account forms.
 */
public final class Validator {

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/** Shortest password accepted. */
	private static final int MIN_PASSWORD_LENGTH = 6;

	public static boolean isValidEmail(String email) {
		// Leading and trailing spaces are ignored.
		return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	public static boolean isSameValues(String value, String otherValue) {
		// The comparison is case-sensitive. It returns false when the first value is null, even if
		// both are.
		return value != null && value.equals(otherValue);
	}

	/**
	 * A password has at least MIN_PASSWORD_LENGTH characters, with at least one letter and one
	 * digit, and no spaces.
	 */
	public static boolean isPasswordValid(String password) {
		if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
			return false;
		}
		boolean hasLetter = false;
		boolean hasDigit = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isWhitespace(c)) {
				return false;
			}
			// Letters and digits of any script count. Symbols count only toward the length:
			// "abc12!" passes, "abcdef" fails.
			if (Character.isLetter(c)) {
				hasLetter = true;
			} else if (Character.isDigit(c)) {
				hasDigit = true;
			}
		}
		return hasLetter && hasDigit;
	}
}
