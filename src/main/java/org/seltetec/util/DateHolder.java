package org.seltetec.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds a DATE value. The text form is yyyy-MM-dd, e.g. 2008-01-31; toString() gives it back.
 */
public class DateHolder implements Serializable {
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	private final Date date;
	private final String pattern;

	protected DateHolder(Date date, String pattern) {
		this.date = date;
		this.pattern = pattern;
	}

	public DateHolder(Date date) {
		this(date, DATE_PATTERN);
	}

	/**
	 * @throws ParseException if the text is not a date in the form yyyy-MM-dd
	 */
	public static DateHolder parseDate(String text) throws ParseException {
		return new DateHolder(parse(text, DATE_PATTERN));
	}

	protected static Date parse(String text, String pattern) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		Date d = format(pattern).parse(text, pos);
		if (d == null || pos.getIndex() != text.length()) {
			throw new ParseException("Unparseable date: \"" + text + "\"", d == null ? pos.getErrorIndex() : pos.getIndex());
		}
		return d;
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		return f;
	}

	public String toString() {
		return format(pattern).format(date);
	}
}
