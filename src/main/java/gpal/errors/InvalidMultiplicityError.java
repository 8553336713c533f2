package gpal.errors;

import gpal.Entity;

/**
 * Invalid multiplicity error message. This error occurs when the
 * multiplicity of an inscription does not match the multiplicity of the
 * referred token or the pin's allowed multiplicity.
 * 
 *
 */
public class InvalidMultiplicityError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * This constructor assumes that there are two allowed multiplicity
	 * values.
	 * 
	 * @param entity	the entity this error message is attached to.
	 * @param wanted1	first multiplicity allowed.
	 * @param wanted2	second multiplicity allowed.
	 * @param multiplicity	the multiplicity of the inscription causing
	 * 		this error
	 */
	public InvalidMultiplicityError(Entity entity, int wanted1, int wanted2, int multiplicity) {
		// Example: wanted1 1, wanted2 2 and multiplicity 3 give "Invalid multiplicity '3',
		// expected '1' or '2'".
		super(entity, entity, "Invalid multiplicity '" + multiplicity + "', expected '" +
				wanted1 + "' or '" + wanted2 + "'");
	}

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * This constructor assumes that the given <code>entity</code> permits
	 * only one multiplicity.
	 * 
	 * @param entity	the entity this error message is attached to.
	 * @param wanted	the allowed multiplicity.
	 */
	public InvalidMultiplicityError(Entity entity, int wanted, int multiplicity) {
		// This has the same prefix as the two-value form but lists a single expected value.
		super(entity, entity, "Invalid multiplicity '" + multiplicity + "', expected '" +
				wanted + "'");

	}	
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * This constructor the reference to a predefined token <code>tokenName</code>
	 * with multiplicity mismatch.
	 * 
	 * @param entity	the entity this error message is attached to.
	 * @param tokenName	name of the referenced token with wrong multiplicity.
	 * @param wanted	the allowed multiplicity.
	 */
	public InvalidMultiplicityError(Entity entity, String tokenName, int wanted, int multiplicity) {
		// Here multiplicity is the referenced token's own multiplicity and wanted is what the
		// output inscription requires, printed in that order.
		super(entity, entity, "Invalid multiplicity - token '" + tokenName + "' has a multiplicity of '"+
				multiplicity + "' but output inscription requires '" + wanted + "'" );
	}	
	
}
