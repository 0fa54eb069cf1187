/*
 * Text checks: null or zero length counts as empty, and an email is valid only on a full match
 * against Android's EMAIL_ADDRESS pattern.
 */
package com.dalmevio.eliolib.string;

import android.util.Patterns;

public class UtilString {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isEmailValid(CharSequence email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

}
