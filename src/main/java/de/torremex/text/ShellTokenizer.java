/*
 * Splitting a line runs through a cursor (line, len, pos) kept in fields. split resets the cursor,
 * skips unquoted spaces and calls readToken once per word. Every character comes through nextChar,
 * which applies the backslash rules of the current state and records in wasQuoted whether the
 * character was escaped. readToken switches the state for quoted parts, calls readQuoted or
 * readSinglequoted, and restores the previous state afterwards. Variables go through readVariable
 * and the Expander; the ${...} form calls readToken again in CURLYB state, where an unquoted '}'
 * ends the name. Since the cursor lives in fields, calls on one instance must not overlap.
 */
package de.torremex.text;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  Lexer for bourne shell command lines. All lines are dequoted and variables
 *  are expanded. If a line cannot be fully parsed, a ParseException is thrown.
 */
public class ShellTokenizer
{
    /**
     * Parser states that tell nextChar how to treat a backslash and tell readToken whether '}'
     * ends the token.
     */
    private final static int	NORMAL		= 0;
    private final static int	SQUOTE		= 1;	// single quote (')
    private final static int	DQUOTE		= 2;	// double quote (")
    private final static int	BQUOTE		= 3;	// back quote (`)
    private final static int	CURLYB		= 4;	// variable expansion

    private Expander		expander;
    private String		line;
    private int			len;
    private int			pos;
    private int			state;
    /**
     * Set by nextChar when the returned character came from a backslash escape; pushback and the
     * token readers depend on it.
     */
    private boolean		wasQuoted;

    /**
     *  Restart parser on new line.
     */
    private final void reset(String line)
    {
        this.line = line;
        len = line.length();
        pos = 0;
        state = NORMAL;
    }

    /**
     *  Return true if the end of the line is reached.
     */
    private final boolean end()
    {
        boolean stop;
        if (pos >= len)
            stop = true;
        else
            stop = false;

        return stop;
    }

    /**
     *  Push back last char, i. e.: decrement position.
     */
    private final void pushback()
    {
        // Valid only right after nextChar: an escaped character used two positions (backslash and
        // character), so both are undone. For example, after reading "\ " from position 0, pos
        // goes from 2 back to 0.
        pos--;

        if (wasQuoted)
            pos--;
    }

    /**
     *  Read one character and remember if it was quoted.
     */
    private final char nextChar()
        throws ParseException
    {
        if (end())
            return (char) -1;

        char next = line.charAt(pos++);
        // Raw control characters such as tab and newline become spaces, so the whitespace checks
        // elsewhere only need to compare with ' '.
        if (next < ' ')
            next = ' ';

        wasQuoted = false;

        switch (state)
        {
            // Inside single quotes a backslash has no special meaning.
            case SQUOTE:
                return next;

            case DQUOTE:
            case BQUOTE:
                if (next == '\\')
                {
                    if (end())
                        throw new backslash_at_end(this);

                    wasQuoted = true;
                    // The escaped character skips the control-to-space mapping above. Inside
                    // double or back quotes "\t" gives a real tab, while any other escaped
                    // character is taken literally.
                    next = line.charAt(pos++);

                    switch (next)
                    {
                        case 'n':
                            return '\n';
                        case 'r':
                            return '\r';
                        case 't':
                            return '\t';
                    }
                }
                
                return next;

            case NORMAL:
            case CURLYB:
                if (next == '\\')
                {
                    // The exception's offset is pos - 1, the index of the trailing backslash.
                    if (end())
                        throw new backslash_at_end(this);

                    wasQuoted = true;
                    // Outside quotes an escape only makes the next character literal, with no \n,
                    // \r or \t mapping, so "\n" yields 'n'.
                    next = line.charAt(pos++);
                }

                return next;

            default:
                throw new RuntimeException("Illegal parser state");
        }
    }

    /**
     *  Skip whitespace, e.g. ' ', '\t' and '\f' ...
     */
    private final void skipWhitespace()
        throws ParseException
    {
        while ( !end())
        {
            // An escaped space ("\ ") is not whitespace; it starts a token and is pushed back for
            // readToken.
            if (nextChar() != ' ' || wasQuoted)
            {
                pushback();
                break;
            }
        }
    }

    /**
     *  Read token from line.
     */
    public final String readToken()
        throws ParseException
    {
        StringBuffer		buf;
        char			c;
        int			old;

        // Capacity len is an upper bound, since a token cannot be longer than the line.
        buf = new StringBuffer(len);
        buf.setLength(0);
        while (true)
        {
            c = nextChar();
            // The sentinel check is needed because at end of line nextChar returns before clearing
            // wasQuoted, which may still be true from the last character.
            if (wasQuoted && c != (char) -1)
            {
                buf.append(c);
                continue;
            }
            switch (c)
            {
                case (char) -1:
                case ' ':
                    // The space is pushed back so that split's skipWhitespace consumes it; at end
                    // of line there is nothing to push back.
                    if (c == ' ')
                        pushback();

                    return buf.toString();

                case '`':
                    old = state;
                    state = BQUOTE;
                    buf.append('`');
                    // Unlike the other quotes, back-quotes are kept in the token around their
                    // escaped and expanded content.
                    buf.append(readQuoted(true));
                    buf.append('`');
                    state = old;
                    break;

                case '\'':
                    old = state;
                    state = SQUOTE;
                    buf.append(readSinglequoted());
                    // Adjacent quoted and unquoted parts join into one token: a"b c"'d' gives "ab
                    // cd".
                    state = old;
                    break;

                case '"':
                    old = state;
                    state = DQUOTE;
                    buf.append(readQuoted(false));
                    state = old;
                    break;

                case '$':
                    // Without an expander a dollar sign stays literal, so no variable syntax is
                    // checked.
                    if (expander == null)
                        buf.append(c);
                    else
                        buf.append(readVariable());
                    break;

                case '}':
                    // In CURLYB state an unquoted '}' ends the variable name and is pushed back
                    // for readVariable to verify; elsewhere it is an ordinary character.
                    if (state == CURLYB)
                    {
                        pushback();
                        return buf.toString();
                    }

                    /* FALL THROUGH */

                default:
                    buf.append(c);
                    break;
            }
        }
    }

    /**
     * Called only when an expander is set, after '$' was consumed; returns the expanded text, or
     * "" when the expander yields null.
     */
    private final String readVariable()
        throws ParseException
    {
        String			key;
        char			c;
        int			old;
        StringBuffer		buf;


        // A '$' at the very end of the line, as in "a$", is rejected.
        if (end())
            throw new unterminated_variable(this);

        c = nextChar();
        if (c != '{')
        {
            /*
             *  Simple variable name
             */
            buf = new StringBuffer(len - pos);
            while (c != (char) -1)
            {
                if (Character.isLetterOrDigit(c) || (c == '_'))
                    buf.append(c);
                else
                {
                    // The first non-name character is returned to the stream, so in "$b c" the
                    // space after b still separates the tokens.
                    pushback();
                    break; // while
                }
                c = nextChar();
            }
            key = buf.toString();
            // No name characters, as in "$-", leave the dollar sign literal; the '-' is read next.
            if (key.length() == 0)
                return "$";
        }
        else
        {
            /*
             *  ${name} syntax
             */
            old = state;
            state = CURLYB;
            // The name is itself a token, so it may contain quotes or nested variables. A space
            // ends it early, as in "${a b}", where the next character is then ' ' and not '}', and
            // the unterminated error follows.
            key = readToken();
            if (end())
                throw new unterminated_variable(this);
            if (nextChar() != '}')
                throw new unterminated_variable(this);
            state = old;
        }

        // With the map in main, "a${b}c" becomes "aBc" and "$zorvin" becomes "ZoRvin".
        key = expander.expand(key);
        if (key == null)
            return "";
        else
            return key;
    }

    /**
     *  Quote single-quoted part of string.
     */
    private final String readSinglequoted()
        throws ParseException
    {
        StringBuffer		buf;
        int			p;

        buf = new StringBuffer(len - pos);
        // p is the index of the opening quote, reported as the error offset when no closing quote
        // follows.
        p = pos - 1;
        while (true)
        {
            char c = nextChar();
            // State is SQUOTE here, so every character up to the next ' is kept literally.
            if (c == (char) -1)
                throw new unterminated_singlequote(this, p);
            else if (c == '\'')
                return buf.toString();

            buf.append(c);
        }
    }

    /**
     *  Quote substring delimited by double-quotes (") or back-quotes (`).
     */
    private final String readQuoted(boolean backquote)
        throws ParseException
    {
        StringBuffer		buf;
        int			p;

        buf = new StringBuffer(len - pos);
        // p points at the opening quote character, used as the error offset if the line ends
        // first.
        p = pos - 1;
        while (true)
        {
            char c = nextChar();
            if (c == (char) -1)
            {
                if (backquote)
                    throw new unterminated_backquote(this, p);
                else
                    throw new unterminated_doublequote(this, p);
            }
            else if ( !wasQuoted && ((backquote && (c == '`')) || ( !backquote && (c == '"'))))
                return buf.toString();

            // An escaped dollar sign stays literal, so "\$x" inside double quotes gives "$x".
            if (c == '$' && !wasQuoted)
            {
                if (expander == null)
                    buf.append(c);
                else
                    buf.append(readVariable());
            }
            else
                buf.append(c);
        }
    }

    /**
     *  Split line into tokens and return these tokens.
     */
    public final String[] split(String line)
        throws ParseException
    {
        String[]		token;
        ArrayList		v;

        reset(line);
        // len / 5 is only an initial capacity guess; the list grows as needed.
        v = new ArrayList(len / 5);
        while ( !end())
        {
            skipWhitespace();
            // Trailing whitespace leaves the cursor at end, so no empty token is added; an empty
            // or all-space line gives an empty array, while '' gives one empty token.
            if ( !end())
                v.add(readToken());
        }

        token = (String[]) v.toArray(new String[v.size()]);
        
        return token;
    }


    public interface Expander
    {
        /**
         * Returning null marks an unknown variable, which readVariable replaces with an empty
         * string.
         */
        public String expand(String variable);
    }

    /**
     *  Expander that looks variable names up in a map.
     */
    public class MapExpander implements Expander
    {
        private Map		map;

        public final String expand(String variable)
        {
            Object		obj;

            // Values are turned into text with toString, so any object type can be stored in the
            // map.
            obj = map.get(variable);
            if (obj == null)
                return null;
            else
                return obj.toString();
        }

        public MapExpander(Map map)
        {
            this.map = map;
        }
    }




    public static class backslash_at_end extends ParseException
    {
        final ShellTokenizer shellTokenizer;

        public backslash_at_end(ShellTokenizer tok)
        {
            // ParseException's offset here is pos - 1, the index of the trailing backslash.
            super("\\ cannot quote end of line", tok.pos - 1);
            shellTokenizer = tok;
        }
    }


    public static class unterminated_variable extends ParseException
    {
        final ShellTokenizer shellTokenizer;

        public unterminated_variable(ShellTokenizer tok)
        {
            // The offset pos - 1 points at the last character read before the failure.
            super("Unterminated variable name", tok.pos - 1);
            shellTokenizer = tok;
        }
    }


    public static class unterminated_singlequote extends ParseException
    {
        final ShellTokenizer shellTokenizer;

        public unterminated_singlequote(ShellTokenizer tok, int pos)
        {
            // The offset is the position of the opening quote passed in by readSinglequoted.
            super("Unterminated single-quote (')", pos);
            shellTokenizer = tok;
        }
    }


    public static class unterminated_backquote extends ParseException
    {
        final ShellTokenizer shellTokenizer;

        public unterminated_backquote(ShellTokenizer tok, int pos)
        {
            super("Unterminated back-quote (`)", pos);
            shellTokenizer = tok;
        }
    }


    public static class unterminated_doublequote extends ParseException
    {
        final ShellTokenizer shellTokenizer;

        public unterminated_doublequote(ShellTokenizer tok, int pos)
        {
            super("Unterminated double-quote (\")", pos);
            shellTokenizer = tok;
        }
    }

    /**
     *  Arbitrary variable expansion test.
     */
    public static void main(String[] args)
        throws ParseException
    {
        ShellTokenizer		sh;
        String[]		token;
        Map			map;

        String line[] = {
            "a${b}c $b c $zorvin d ${zorvin} e" };

        map = new HashMap();
        map.put("a", "A");
        map.put("b", "B");
        map.put("zorvin", "ZoRvin");

        sh = new ShellTokenizer(map);
        for (int i = 0; i < line.length; i++)
        {
            System.out.print("`" + line[i] + "' => ");
            System.out.flush();
            token = sh.split(line[i]);
            for (int j = 0; j < token.length; j++)
            {
                if (j != 0)
                    System.out.print(", ");

                System.out.print("`" + token[j] + '\'');
            }
            System.out.println();
        }
    }

    private void initFields()
    {
        this.wasQuoted = false;
    }

    public ShellTokenizer()
    {
        initFields();
        expander = null;
    }

    public ShellTokenizer(Expander e)
    {
        initFields();
        expander = e;
    }

    public ShellTokenizer(Map map)
    {
        initFields();
        expander = new MapExpander(map);
    }

    /**
     * Only the expander is shared; the copy starts with no line, and its cursor is set by split.
     */
    public ShellTokenizer(ShellTokenizer c)
    {
        initFields();
        expander = c.expander;
    }
}
