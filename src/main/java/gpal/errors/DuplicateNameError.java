/*
 * Reports two entities sharing one name, attaching the error to the first under parent.
 */
package gpal.errors;

import gpal.Entity;

public class DuplicateNameError extends NetError {
	
	public DuplicateNameError(Entity parent, Entity e1, Entity e2) {
		super(parent, e1, "Duplicate name: " + e1.getDisplayTitle() + " and " + e2.getDisplayTitle());
	}
	
}
