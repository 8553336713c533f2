package de.sytato.util;

/**
 * Interface whose implementors translate strings from one flavor/language to another.
 */
public interface Translator {

    /**
     * translate a given string.
     * 
     * @param in
     *            string to be translated
     * @return translated string
     */
    public String translate( final String in );

}
