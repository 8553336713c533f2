package org.seltetec.dmx.metaobjects.types;

/**
 * An MO element may come with one of the
 * scopes public, protected, or private
 * for a structure, class or attribute.
 * Otherwise, it is unspecific, which is
 * treated like public.
 * 
 */
public interface MOVisibility {
	/**
	 * Sets the scope of this entity to public.
	 */
	public void setPublic();
	/**
	 * Sets the scope of this entity to protected.
	 */
	public void setProtected();
	/**
	 * Sets the scope of this entity to private.
	 */
	public void setPrivate();
	
	/**
	 * @return True if the entity is public, false otherwise.
	 */
	public boolean isPublic();
	/**
	 * @return True if the entity is protected, false otherwise.
	 */
	public boolean isProtected();
    /**
     * @return True if the entity is private, false otherwise.
     */
    public boolean isPrivate();
}
