/*
 * Formats a date as text with a pattern, building a new SimpleDateFormat in the default locale on
 * every call.
 */
package com.dalmevio.eliolib.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilDate {

	public static String getTextFromDateWithFormat(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

}
