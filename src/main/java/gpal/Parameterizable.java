package gpal;

import java.util.Iterator;

/**
 * An entity that declares parameters (a module).
 */
public interface Parameterizable extends Entity {
	void addParameter(Parameter param);

	void removeParameter(int n);

	Iterator<Parameter> iterateParameters();

	Parameter[] getParameters();

	Parameter getParameter(String paramname);
}
