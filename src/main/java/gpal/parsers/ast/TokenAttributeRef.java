package gpal.parsers.ast;

import gpal.DataType;
import gpal.errors.NetError;

import java.util.List;

/** An attribute of the token or attribute before it ("a" in "t.a"). */
public class TokenAttributeRef extends AbstractTokenRef {

	public TokenAttributeRef(AbstractTokenRef parent, String name) {
		super(parent, name);
	}

	/** Reached only through the reference before it. */
	@Override
	protected DataType checkOwn(List<NetError> errors) {
		return null;
	}
}
