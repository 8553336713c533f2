package gpal;

import gpal.errors.MissingParameterDefaultValue;
import gpal.errors.NetError;
import gpal.errors.ParameterTypeMismatchError;
import gpal.errors.UndefinedParameterError;
import gpal.parsers.expr.ParameterValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values a module instance gives to the parameters of its module.
 */
public class ParameterValueContainer {
	private Parameterizable module;
	private NestedNamedEntity owner;
	private Map<String, ParameterValue> values = new LinkedHashMap<String, ParameterValue>();

	/**
	 * @param module the module declaring the parameters, null for a net without parameters
	 * @param owner the instance (or net) the values belong to
	 */
	public ParameterValueContainer(Parameterizable module, NestedNamedEntity owner) {
		this.module = module;
		this.owner = owner;
	}

	public void set(String name, ParameterValue value) {
		values.put(name, value);
	}

	public ParameterValue get(Parameter param) {
		return values.get(param.getName());
	}

	/** The declared parameter of that name, or null. */
	public Parameter getParameter(String name) {
		return module == null ? null : module.getParameter(name);
	}

	public Parameterizable getModule() {
		return module;
	}

	public void prepare() {
		for(ParameterValue v : values.values()) v.prepare();
	}

	/**
	 * Reports values of undeclared parameters, parameters with neither value nor
	 * default, values of another type than the parameter's, and the errors of each value.
	 */
	public void check(List<NetError> errors) {
		for(Map.Entry<String, ParameterValue> e : values.entrySet()) {
			Parameter param = getParameter(e.getKey());
			if(param == null)
				errors.add(new UndefinedParameterError(owner, e.getKey()));
			int before = errors.size();
			e.getValue().check(errors);
			DataType type = errors.size() > before ? null : typeOf(e.getValue());
			if(param != null && param.hasKnownType() && type != null && type != param.getType()
					&& !(type == BasicAttributeType.INT && param.getType() == BasicAttributeType.REAL))
				errors.add(new ParameterTypeMismatchError(owner, param, type, param.getType()));
		}
		if(module == null) return;
		for(Parameter p : module.getParameters()) {
			if(!values.containsKey(p.getName()) && !p.hasDefaultValue())
				errors.add(new MissingParameterDefaultValue(owner, p));
		}
	}

	/** The type of a constant value, or of the parameter that a "$name" value refers to. */
	private DataType typeOf(ParameterValue v) {
		if(v.getConstant() != null)
			return v.getConstant().check(new ArrayList<NetError>());
		Parameter ref = v.getParameterName() == null ? null : v.findParameter(v.getParameterName());
		return ref == null || !ref.hasKnownType() ? null : ref.getType();
	}
}
