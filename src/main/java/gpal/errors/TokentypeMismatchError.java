package gpal.errors;

import gpal.Tokentype;
import gpal.modules.ModuleInstance;
import gpal.modules.ModulePin;

/**
 * Tokentype mismatch error. 
 * The tokentype passed through the pin/port given by <code>localPort</code> does not
 * match the required tokentype.
 * Usually, this occurs when a module pin is used that simply never carries tokens
 * and thus has a wrong tokentype.
 * 
 *
 */
public class TokentypeMismatchError extends NetError {
	
	public TokentypeMismatchError(ModuleInstance modInstance, ModulePin local, Tokentype ttIs, Tokentype ttMust) {
		// ttIs is printed as found and ttMust as needed. The pin is the object and the instance
		// the subject, so toString shows the pin.
		super(modInstance, local, "Tokentype mismatch at port '" + local.getName() +
				      "': found '" + ttIs.getName() + "', need '" +
					  ttMust.getName() + "'");
	}
	
}
