package gpal.errors;

import gpal.Entity;

/**
 * An error message class. Attaches a message to a Entity subject
 * and a reference to another Entity node. The <code>object</code>
 * may have the same value as the <code>subject</code> or
 * reference another part of the Net causing the error.
 * 
 *
 */
public class NetError {
	
	/// subject this error refers to
	protected Entity node;
	/// object this error refers to, may be equal to subject
	protected Entity entity;
	/// attribute of subject that caused this error, if any
	protected String attribute=null;
	
	/** error message text */
	private String msg;
	
	/**
	 * Construct a net error message.
	 * 
	 * @param subject	the entity this error message refers to.
	 * @param object	the entity which violates gpal semantics. This may
	 * 		be <code>subject</code> as well.
	 * @param msg	the error message itself. This contains additional info.
	 */
	public NetError(Entity subject, Entity object, String msg) {
		// node holds the subject and entity holds the object. Subclasses pass the same entity
		// twice when there is no separate object, and attribute stays null.
		this.node = subject;
		this.entity = object;
		this.msg = msg;
	}
	
	/**
	 * Construct a net error message.
	 * 
	 * @param subject	the entity this error message refers to.
	 * @param object	the entity which violates gpal semantics. This may
	 * 		be <code>subject</code> as well.
	 * @param mention	the attribute that violates gpal semantics. 
	 * @param msg	the error message itself. This contains additional info.
	 */	
	public NetError(Entity subject, Entity object, String mention, String msg) {
		this.node = subject;
		this.entity = object;
		// A null mention behaves exactly like the three-argument constructor.
		this.attribute = mention;
		this.msg = msg;
	}
	
	/**
	 * Custom string output.
	 * 
	 * @return		a string representation for the error.
	 */
	public String toString() {
		// The location comes from the object's toString, not the subject's, and a null object
		// prints as null.
		return entity + ":\n   " + getMessage();
	}
	
	/**
	 * Get the message text of the error. Note that this *only* returns the error message itself,
	 * whereas toString also includes information about the location of the error.
	 * 
	 * @return The error message string.
	 */
	public String getMessage() {
		// Example: attribute "name" and msg "Invalid name 'x'" give "name: Invalid name 'x'".
		// Without an attribute the message is returned unchanged.
		if(attribute != null)
			return attribute + ": " + msg;
		else
			return msg;
	}
	
	/**
	 * Returns the attribute responsible for the violation.
	 * @return the attribute responsible for the violation or <code>null</code> if none set.
	 */
	public String getAttribute() {
		return attribute;
	}
	
	/**
	 * Sets the attribute of <code>node</code> that violates 
	 * the gpal rules, i.e. the attribute that caused this error to have been generated.
	 * Some subclasses may already have set the attribute or have prohibited value changing.
	 *
	 * @param mention the attribute of <code>node</code> causing this error. Note
	 * 		that this name is not checked for validity.
	 */
	public void setAttribute(String mention) {
		// Passing null removes the prefix from getMessage.
		this.attribute = mention;
	}
	
	/**
	 * Returns the Entity this error message is attached to.
	 * @return the entity this error message refers to; i.e. the acutal
     * 		object that violates gpal syntax/semantics.
	 */
	public Entity getEntity() {
		return entity;
	}
	
	/**
	 * Returns the Entity this error message refers to.
	 * The path passed to the constructor that is indicated by the message.
	 * 
	 * @return the topmost element of the path that indicates the
	 *  location of an error
	 */
	public Entity getNodeEntity() {
		// This returns the subject given to the constructor, which may differ from getEntity.
		return node;
	}
	
	/**
	 * Set the error message. May be used by subclasses to change the error msg.
	 * 
	 * @param msg new message string
	 */
	protected void setMessage(String msg) {
		this.msg = msg;
	}
	
}
