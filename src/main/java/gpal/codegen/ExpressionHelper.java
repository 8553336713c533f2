package gpal.codegen;

import gpal.Definition;
import gpal.NestedNamedEntity;
import gpal.Place;
import gpal.parsers.ast.AbstractExpression;
import gpal.parsers.ast.PlaceOrDefinitionRef;
import gpal.parsers.ast.TokenRef;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the C++ code of one checked expression. A place reference "#p" counts the tokens of a
 * place through a local reference to it (writePlaceReferences); one with a filter "#p{...}" counts
 * those that a filter function passes (writeFilters). A definition stands for its expression.
 */
public class ExpressionHelper {

	/** Numbers the filter functions, whose names must differ in a file. */
	private static int filterCount = 0;

	private final AbstractExpression expression;

	/** The place references, in order, with their number. */
	private final Map<PlaceOrDefinitionRef, Integer> placeRefs = new LinkedHashMap<PlaceOrDefinitionRef, Integer>();

	private final Map<PlaceOrDefinitionRef, String> filterNames = new LinkedHashMap<PlaceOrDefinitionRef, String>();

	private String prefix = "";

	public ExpressionHelper(AbstractExpression expression) {
		this.expression = expression;
		collect(expression);
	}

	/** Numbers the place references of the expression and of the definitions it uses. */
	private void collect(AbstractExpression e) {
		Definition def = definitionOf(e);
		if(def != null) {
			collect(def.getExpression().getExpression());
		} else if(e instanceof PlaceOrDefinitionRef && ((PlaceOrDefinitionRef)e).isPlaceRef()) {
			PlaceOrDefinitionRef ref = (PlaceOrDefinitionRef)e;
			if(!placeRefs.containsKey(ref)) {
				placeRefs.put(ref, placeRefs.size() + 1);
				if(ref.getFilter() != null)
					filterNames.put(ref, "filter_" + (++filterCount));
			}
		}
		Iterator<AbstractExpression> it = e.iterateChildren();
		while(it.hasNext())
			collect(it.next());
	}

	private static Definition definitionOf(AbstractExpression e) {
		if(e instanceof TokenRef) return ((TokenRef)e).getDefinition();
		if(e instanceof PlaceOrDefinitionRef) return ((PlaceOrDefinitionRef)e).getDefinition();
		return null;
	}

	/**
	 * Writes a function per filtered place reference, which tells whether a token of the place
	 * passes the filter. The functions go where the caller's code can see them, before it.
	 */
	public void writeFilters(PrintWriter out) {
		for(Map.Entry<PlaceOrDefinitionRef, String> e : filterNames.entrySet()) {
			String type = "Token_" + e.getKey().getPlace().getTokentype().getName();
			out.println("static bool " + e.getValue() + "(SMARTPTR(Token) t)\n{");
			out.println("\tSMARTPTR(" + type + ") token = UPCAST_MACRO(" + type + ")(t);");
			out.println("\treturn " + cpp(e.getKey().getFilter().getExpression()) + ";");
			out.println("}\n");
		}
	}

	/**
	 * Declares a pointer per place reference, named prefix + "place" + its number.
	 *
	 * @param declareOnly true to declare them only (members of a class); false to set them to the
	 *        runtime's place of that path (local variables)
	 */
	public void writePlaceReferences(PrintWriter out, String prefix, String indent, boolean declareOnly) {
		this.prefix = prefix;
		for(Map.Entry<PlaceOrDefinitionRef, Integer> e : placeRefs.entrySet()) {
			Place p = e.getKey().getPlace();
			String path = p instanceof NestedNamedEntity ? ((NestedNamedEntity)p).getPath() : p.getName();
			out.println(indent + "Place *" + prefix + "place" + e.getValue()
				+ (declareOnly ? ";" : " = MainClass::getPlace(\"" + path + "\");"));
		}
	}

	/** The C++ expression, using the place references. */
	public String getRateComputation() {
		return cpp(expression);
	}

	private String cpp(AbstractExpression e) {
		Definition def = definitionOf(e);
		if(def != null)
			return "(" + cpp(def.getExpression().getExpression()) + ")";
		if(placeRefs.containsKey(e)) {
			String filter = filterNames.get(e);
			return prefix + "place" + placeRefs.get(e) + "->countTokens(" + (filter == null ? "" : filter) + ")";
		}
		return e.toCppString(this::cpp);
	}
}
