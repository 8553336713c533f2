package org.seltetec.dmx.metaobjects.types;

/**
 * The scope for the combined class and instance
 * level of MO language.
 * 
 */
public interface MOScope {
	
	/**
	 * Scope is set through these argument-less setters and read back through the two queries.
	 */
	public void setInstanceScope();
	public void setClassScope();
	public boolean isInstanceScope();
	public boolean isClassScope();
	
}
