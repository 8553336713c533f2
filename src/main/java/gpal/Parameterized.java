package gpal;

/**
 * An entity whose expressions see parameter values (a net or a module instance).
 */
public interface Parameterized extends Entity {
	/** The values that parameter names in this entity's expressions refer to. */
	ParameterValueContainer getValues();

	/** The values of the enclosing context, seen by this entity's parameter values. */
	ParameterValueContainer getParentValues();
}
