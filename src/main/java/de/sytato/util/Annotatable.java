package de.sytato.util;

/**
 * Keys are plain strings with one value per key, so separate users of one object need distinct
 * keys or they overwrite each other.
 */
public interface Annotatable {

    /**
     * Add an annotation with a given key to the annotatable object.
     *
     * <p>
     * If there is already an annotation associated with the given
     * key, it will be overwritten by <code>value</code>.
     *
     * @param  key  the key to get/set the annotation for/of
     * @param  value  the value that will be set as annotation for the key
     */
    public void setAnnotation(String key, Object value);

    /**
     * Tries to get the annotation defined by key.
     *
     * @param  key  the key of the annotation to be fetched
     * @return  the annotation if found; <code>null</code> otherwise
     */
    public Object getAnnotation(String key);

}
