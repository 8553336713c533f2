package gpal.errors;

import antlr.ANTLRException;

import gpal.Entity;

/**
 * An error message thrown by the expression parser on syntax errors.
 * 
 *
 */
public class SyntaxError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param parent	the entity this error pertains to.
	 * @param entity	the entity this message is attached to.
	 * @param expr failed expression.
	 * @param e error message produced by the expression parser.
	 */
	public SyntaxError(Entity parent, Entity entity, String expr, ANTLRException e) {
		// The parser's message comes first, then the expression in double quotes. No prefix marks
		// the text as a syntax error.
		super(parent, entity,  e.getMessage() + " in \"" + expr + "\"");
	}

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * The parent of this error message is the attached entity <code>entity</code>.
	 * 
	 * @param parent	the entity this message is attached to.
	 * @param expr failed expression.
	 * @param e error message produced by the expression parser.
	 */
	public SyntaxError(Entity parent, String expr, ANTLRException e) {
		// Parent serves as both subject and object.
		this(parent, parent, expr, e);
	}	
	
}
