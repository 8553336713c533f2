/*
 * Holds a module's parameters in declaration order. It answers lookups by name and checks every
 * parameter for its name, its type and its default value.
 */
package gpal;

import gpal.errors.InvalidParameterNameError;
import gpal.errors.NetError;
import gpal.errors.NotAConstantInDefaultValue;
import gpal.errors.UnknownParameterTypeError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The parameters a module declares, in order.
 */
public class ParameterContainer {
	private Parameterizable owner;
	private List<Parameter> params = new ArrayList<Parameter>();

	public ParameterContainer(Parameterizable owner) {
		this.owner = owner;
	}

	public void addParameter(Parameter param) {
		params.add(param);
	}

	public void removeParameter(int n) {
		// The index follows insertion order, as in getParameters. An index out of range throws
		// IndexOutOfBoundsException.
		params.remove(n);
	}

	public Iterator<Parameter> iterateParameters() {
		return params.iterator();
	}

	public Parameter[] getParameters() {
		return params.toArray(new Parameter[params.size()]);
	}

	public Parameter getParameter(String name) {
		for(Parameter p : params) {
			// With duplicate names, the first declared parameter wins.
			if(p.getName().equals(name)) return p;
		}
		return null;
	}

	public boolean isEmpty() {
		return params.isEmpty();
	}

	/**
	 * Reports invalid or repeated names, unknown types and default values that
	 * refer to a parameter instead of being constant.
	 */
	public void check(List<NetError> errors) {
		Set<String> seen = new HashSet<String>();
		// Without a NestedNamedEntity owner, no identifier rule is applied, and only repeated
		// names are reported.
		NestedNamedEntity named = owner instanceof NestedNamedEntity ? (NestedNamedEntity)owner : null;
		for(Parameter p : params) {
			boolean valid = named == null || named.isValidName(p.getName());
			// When the name is invalid, the short-circuit skips seen.add, so each parameter gets
			// at most one name error. For example, with "a" then "a", only the second is reported.
			if(!valid || !seen.add(p.getName()))
				errors.add(new InvalidParameterNameError(owner, owner, p.getName()));
			if(!p.hasKnownType())
				errors.add(new UnknownParameterTypeError(owner, owner, p.getType().getName()));
			// A trimmed default such as "$n" refers to another parameter and is rejected as not
			// constant.
			if(p.hasDefaultValue() && p.getDefaultValueStr().trim().startsWith("$"))
				errors.add(new NotAConstantInDefaultValue(owner, p));
		}
	}
}
