/*
 * Checks ShellTokenizer.split, which breaks a command line into words. It handles backslash
 * escapes, double quotes that still expand escapes and variables, and single quotes that keep text
 * literal. $name and ${name} are taken from the given map, and separate exception types report
 * unterminated input.
 */
package de.torremex.text;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ShellTokenizerTest {
    @Test
    void splitsQuotesEscapesAndVariables() throws ParseException {
        ShellTokenizer sh = new ShellTokenizer(Map.of("v", "V", "long", "L"));
        // An escaped $ stays literal, and \t inside double quotes becomes a tab.
        assertArrayEquals(new String[] {"a b", "x\"y", "$v", "'s $v'", "q $v", "V-L", "tab\t"},
                sh.split("a\\ b \"x\\\"y\" \\$v \"'s \\$v'\" 'q $v' $v-${long} \"tab\\t\""));
    }

    @Test
    void keepsALoneDollar() throws ParseException {
        ShellTokenizer sh = new ShellTokenizer(Map.of("v", "V"));
        // A dollar sign not followed by a name stays literal, inside or outside quotes.
        assertArrayEquals(new String[] {"5", "$", "a$,V", "x $"}, sh.split("5 $ a$,$v \"x $\""));
    }

    @Test
    void reportsUnterminatedInput() {
        ShellTokenizer sh = new ShellTokenizer();
        assertThrows(ShellTokenizer.unterminated_doublequote.class, () -> sh.split("a \"b\\\""));
        assertThrows(ShellTokenizer.unterminated_singlequote.class, () -> sh.split("'b"));
        assertThrows(ShellTokenizer.backslash_at_end.class, () -> sh.split("a\\"));
    }
}
