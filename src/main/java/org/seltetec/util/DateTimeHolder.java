package org.seltetec.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Holds a DATETIME value. The text form is yyyy-MM-dd HH:mm:ss, e.g. 2008-01-31 12:00:00;
 * toString() gives it back.
 */
public class DateTimeHolder extends DateHolder {
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public DateTimeHolder(Date date) {
		super(date, DATETIME_PATTERN);
	}

	/**
	 * @throws ParseException if the text is not in the form yyyy-MM-dd HH:mm:ss
	 */
	public static DateTimeHolder parseDateTime(String text) throws ParseException {
		return new DateTimeHolder(parse(text, DATETIME_PATTERN));
	}
}
