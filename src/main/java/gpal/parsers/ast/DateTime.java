package gpal.parsers.ast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * A date-time literal, written "hh:mm:ss@mm/dd/yyyy" as in the simulation dialogs. An invalid
 * date gives a NumberFormatException, which the container reports like the other literals.
 */
public class DateTime {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss@MM/dd/uuuu")
			.withResolverStyle(ResolverStyle.STRICT);

	private final LocalDateTime value;

	public DateTime(String text) {
		try {
			value = LocalDateTime.parse(text, FORMAT);
		} catch(DateTimeParseException e) {
			throw new NumberFormatException("invalid DateTime: " + text);
		}
	}

	public LocalDateTime getValue() {
		return value;
	}

	/** The runtime's DateTime, made from the same text. */
	public String toCppString() {
		return "DateTime(\"" + this + "\")";
	}

	@Override
	public String toString() {
		return value.format(FORMAT);
	}
}
