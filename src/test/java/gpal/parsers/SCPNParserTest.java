/*
 * Tests the expression language of net inscriptions through the containers that parse it. Each
 * container is built from raw text, prepare parses it, and the tree is inspected through children
 * and toString. toString prints spaces around operators and plain number literals with a decimal
 * point. prepare keeps syntax errors on the container, and check turns them into NetError objects.
 * Nets loaded from XML report semantic errors against the entity whose text is at fault.
 */
package gpal.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gpal.SCPNet;
import gpal.errors.BasicTokentypeExpectedError;
import gpal.errors.DuplicateTokenTransferError;
import gpal.errors.EqualityTypemismatchError;
import gpal.errors.InvalidContextForTokennameError;
import gpal.errors.InvalidInscriptionError;
import gpal.errors.InvalidMultiplicityError;
import gpal.errors.NotABooleanError;
import gpal.errors.NotANumberError;
import gpal.errors.RelationalTypemismatchError;
import gpal.errors.TypemismatchError;
import gpal.errors.UndefinedAttributeError;
import gpal.errors.UndefinedInscriptionError;
import gpal.errors.UndefinedParameterError;
import gpal.errors.UndefinedPlacenameError;
import gpal.errors.UnexpectedAttributeAssignmentError;
import gpal.errors.UnexpectedAttributeNameError;
import gpal.errors.NetError;
import gpal.errors.SyntaxError;
import gpal.parsers.ast.AbstractExpression;
import gpal.parsers.ast.AdditiveExpression;
import gpal.parsers.ast.ConstantExpression;
import gpal.parsers.ast.CopyToken;
import gpal.parsers.ast.DateTime;
import gpal.parsers.ast.ExtractToken;
import gpal.parsers.ast.LogicalExpression;
import gpal.parsers.ast.NewToken;
import gpal.parsers.ast.PlaceOrDefinitionRef;
import gpal.parsers.ast.TokenAttributeAssignment;
import gpal.parsers.ast.TokenDescription;
import gpal.parsers.ast.TransferToken;
import gpal.parsers.expr.ArgumentsExpressionContainer;
import gpal.parsers.expr.ExpressionContainer;
import gpal.parsers.expr.GeneralExpression;
import gpal.parsers.expr.InputInscription;
import gpal.parsers.expr.LogfileExpressionContainer;
import gpal.parsers.expr.Marking;
import gpal.parsers.expr.OutputInscription;
import gpal.parsers.expr.ParameterValue;
import gpal.parsers.expr.TimeFunction;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import antlr.Token;

/** Each rule of the expression language on a sample, through the containers that call it. */
class SCPNParserTest {

	/**
	 * Allows all three reference kinds, for containers whose text may name tokens, places and
	 * definitions.
	 */
	private static final int ALL = ExpressionContainer.TOKEN_REFS | ExpressionContainer.PLACE_REFS
		| ExpressionContainer.DEFINITION_REFS;

	/**
	 * Prepares a container, fails with the parser's message if prepare recorded a syntax error,
	 * and returns the container for chaining.
	 */
	private static <C extends ExpressionContainer> C prepared(C c) {
		c.prepare();
		assertNull(c.getSyntaxError(), () -> c.getSyntaxError().getMessage());
		return c;
	}

	/**
	 * Collects a node's children into a list so tests can index them.
	 */
	private static List<AbstractExpression> children(AbstractExpression e) {
		List<AbstractExpression> l = new ArrayList<AbstractExpression>();
		for(Iterator<AbstractExpression> it = e.iterateChildren(); it.hasNext(); ) l.add(it.next());
		return l;
	}

	@Test
	void lexerStripsQuotesAndSuffixesAndKnowsKeywords() throws Exception {
		// One sample of each lexer case. The types are compared as the numbers the lexer returns.
		SCPNLexer lexer = new SCPNLexer(new StringReader("\"a b\" 5L 2.5 1e3f Exp exp $rate 12:00:00@01/31/2008 == ="));
		int[] types = {55, 54, 58, 57, 10, 9, 27, 56, 34, 30, Token.EOF_TYPE};
		String[] texts = {"a b", "5", "2.5", "1e3f", "Exp", "exp", "rate", "12:00:00@01/31/2008", "==", "="};
		for(int i = 0; i < types.length; i++) {
			Token t = lexer.nextToken();
			assertEquals(types[i], t.getType(), "token " + i);
			// The last entry is EOF, which has no text to compare. The quotes of the string, the L
			// of 5L and the $ of $rate are stripped, while 1e3f keeps its f. Exp and exp give
			// different types.
			if(i < texts.length) assertEquals(texts[i], t.getText());
		}
	}

	@Test
	void inputInscription() {
		// 3'x reads as multiplicity 3 of variable x; without a prefix the multiplicity is 1.
		InputInscription ii = prepared(new InputInscription(null, "3'x"));
		assertEquals("x", ii.getVarname());
		assertEquals(3, ii.getMultiplicity());
		assertEquals(1, prepared(new InputInscription(null, "y")).getMultiplicity());
	}

	@Test
	void outputInscriptions() {
		OutputInscription oi = prepared(new OutputInscription(null, "x(a=x.a+1; b=\"s\")"));
		// Assignments follow the token name in source order, one child each.
		TransferToken tt = assertInstanceOf(TransferToken.class, oi.getTokenTransition());
		assertEquals("x", tt.getTokenName());
		List<AbstractExpression> assigns = children(tt.getAssignList());
		assertEquals(2, assigns.size());
		TokenAttributeAssignment a = (TokenAttributeAssignment)assigns.get(0);
		assertEquals("a", a.getAttributeName());
		assertTrue(a.getTokenDescription().isBasicTokentype());
		// The right side prints with spaces and the literal 1 as 1.0, and its type counts as a
		// basic token type.
		assertEquals("x.a + 1.0", a.getTokenDescription().toString());

		CopyToken ct = assertInstanceOf(CopyToken.class, prepared(new OutputInscription(null, "copy x")).getTokenTransition());
		// copy without an attribute list has no assign list at all.
		assertNull(ct.getAssignList());

		// The 2' prefix works on output too. A record literal holding a count of place p filtered
		// by x>3 is not a basic token type.
		oi = prepared(new OutputInscription(null, "2'new({a=1; b=#p{x>3}})"));
		assertEquals(2, oi.getMultiplicity());
		TokenDescription td = assertInstanceOf(NewToken.class, oi.getTokenTransition()).getTokenDescription();
		assertTrue(!td.isBasicTokentype());
		assertEquals("{a=1.0; b=#p{x > 3.0}}", td.toString());

		ExtractToken et = assertInstanceOf(ExtractToken.class, prepared(new OutputInscription(null, "extract x.b.c")).getTokenTransition());
		// An attribute path becomes chained getter calls on the generated token_x variable.
		assertEquals("token_x->get_b().get_c()", et.getTokenRef().toCppString());
	}

	@Test
	void simpleExpressionHasOneNodePerLevel() {
		GeneralExpression ge = prepared(new GeneralExpression(null, "expression", "#/sub[2].mod.p + d*3 - 12:00:00@01/31/2008", ALL));
		AbstractExpression or = children(ge.getExpression()).get(0);
		assertInstanceOf(LogicalExpression.class, or);
		// Three single-child levels lie between the or node and the additive node, one node per
		// grammar level even where nothing is combined.
		AbstractExpression add = children(children(children(children(or).get(0)).get(0)).get(0)).get(0);
		AdditiveExpression additive = assertInstanceOf(AdditiveExpression.class, add);
		// Three children, one per operand of the + and -.
		assertEquals(3, children(additive).size());
		assertEquals("#/sub[2].mod.p + d * 3.0 - 12:00:00@01/31/2008", ge.getExpression().toString());
		// The place reference is reached through five first-child steps from the additive node,
		// and its path has two entries.
		PlaceOrDefinitionRef ref = assertInstanceOf(PlaceOrDefinitionRef.class,
			children(children(children(children(children(additive).get(0)).get(0)).get(0)).get(0)).get(0));
		assertTrue(ref.isPlaceRef());
		assertEquals(2, ref.getPath().size());
		// Printing keeps the parentheses and gives -1 as -1.0.
		assertEquals("(a || !b) && c >= -1.0", prepared(new GeneralExpression(null, "g", "(a || !b) && c >= -1", ALL)).getExpression().toString());
		// With OPTIONAL, blank text parses to no expression rather than a syntax error.
		assertNull(prepared(new GeneralExpression(null, "capacity", " ", ExpressionContainer.OPTIONAL)).getExpression());
	}

	@Test
	void timeFunctions() {
		TimeFunction tf = prepared(new TimeFunction(null, "Uni(1, 2.5)"));
		assertEquals("Uni", tf.getFunction());
		// The arguments print as a list with the literal 1 as 1.0.
		assertEquals("1.0, 2.5", tf.getArguments().toString());
		// Function names are normalised: EXP comes back as Exp, and a bare number becomes a Det
		// function.
		assertEquals("Exp", prepared(new TimeFunction(null, "EXP($rate)")).getFunction());
		assertEquals("Det", prepared(new TimeFunction(null, "5")).getFunction());
	}

	@Test
	void markingLogfileArgumentsAndParameterValues() {
		Marking m = prepared(new Marking(null, "1, 2, {a=\"s\"; b={c=true}}"));
		// Three initial tokens, the third a nested record literal; empty text gives an empty
		// marking.
		assertEquals(3, children(m.getMarking()).size());
		assertEquals("{a=\"s\"; b={c=true}}", children(m.getMarking()).get(2).toString());
		assertEquals(0, children(prepared(new Marking(null, "")).getMarking()).size());
		// A log expression may list NOW, TAB, place counts and fireCount.
		LogfileExpressionContainer log = prepared(new LogfileExpressionContainer(null, "watch", "NOW, TAB, #p, fireCount", ALL));
		assertEquals("NOW, TAB, #p, fireCount", log.getExpression().toString());
		assertEquals(2, children(prepared(new ArgumentsExpressionContainer(null, "args", "1, x", ALL)).getArguments()).size());
		// A ParameterValue is either a $ reference, giving the name, or a constant. 5L holds the
		// long 5, and a date-time literal holds a DateTime.
		assertEquals("p", prepared(new ParameterValue(null, "$p")).getParameterName());
		ConstantExpression c = prepared(new ParameterValue(null, "5L")).getConstant();
		assertEquals(5L, c.getValue());
		assertInstanceOf(DateTime.class, prepared(new ParameterValue(null, "08:30:00@12/24/2007")).getConstant().getValue());
	}

	@Test
	void syntaxErrorsAreKeptAndReported() {
		List<NetError> errors = new ArrayList<NetError>();
		// The faulty texts are an open assign list, a multiplicity beyond int range, a dangling +,
		// an hour of 25 and Uni with one argument.
		for(ExpressionContainer c : new ExpressionContainer[] {
				new OutputInscription(null, "x("), new InputInscription(null, "99999999999'x"),
				new GeneralExpression(null, "expression", "1 +", ALL),
				new ParameterValue(null, "25:00:00@01/31/2008"), new TimeFunction(null, "Uni(1)") }) {
			c.prepare();
			assertNotNull(c.getSyntaxError(), c.getRawInscription());
			// check appends each kept syntax error as a NetError to the shared list.
			c.check(errors);
		}
		assertEquals(5, errors.size());
		// The two inscription containers report InvalidInscriptionError and the rest SyntaxError.
		// A SyntaxError message starts with the container's name.
		assertInstanceOf(InvalidInscriptionError.class, errors.get(0));
		assertInstanceOf(InvalidInscriptionError.class, errors.get(1));
		for(NetError e : errors.subList(2, 5)) assertInstanceOf(SyntaxError.class, e);
		assertTrue(errors.get(2).getMessage().startsWith("expression: "), errors.get(2).getMessage());
	}

	@Test
	void netReportsTheExpressionErrorsWhereTheyAre() throws Exception {
		SCPNet net = new SCPNet(new File(getClass().getResource("/gpal/expression-errors.xml").toURI()), true);
		net.prepare();
		Map<String, String> found = new TreeMap<String, String>();
		for(NetError e : net.check())
			found.merge(e.getClass().getSimpleName(), e.getEntity().getDisplayTitle(), (a, b) -> a + " | " + b);
		Map<String, String> expected = new TreeMap<String, String>();
		String t = "Transition \"t\"";
		expected.put(UndefinedAttributeError.class.getSimpleName(), "Place \"jobs\"");
		expected.put(UnexpectedAttributeAssignmentError.class.getSimpleName(), "Place \"count\"");
		expected.put(InvalidContextForTokennameError.class.getSimpleName(), t);
		expected.put(InvalidMultiplicityError.class.getSimpleName(), "Arc from \"t\" to \"done\"");
		expected.put(DuplicateTokenTransferError.class.getSimpleName(), "Arc from \"t\" to \"done\"");
		expected.put(BasicTokentypeExpectedError.class.getSimpleName(), "Arc from \"t\" to \"count\"");
		expected.put(UndefinedInscriptionError.class.getSimpleName(), "Arc from \"t\" to \"done\"");
		expected.put(TypemismatchError.class.getSimpleName(), "Arc from \"t\" to \"count\"");
		expected.put(UnexpectedAttributeNameError.class.getSimpleName(), "Arc from \"t\" to \"count\"");
		expected.put(EqualityTypemismatchError.class.getSimpleName(), "Definition \"d1\"");
		expected.put(RelationalTypemismatchError.class.getSimpleName(), "Definition \"d1\"");
		expected.put(NotABooleanError.class.getSimpleName(), "Definition \"d2\"");
		expected.put(UndefinedParameterError.class.getSimpleName(), "Definition \"d2\"");
		expected.put(UndefinedPlacenameError.class.getSimpleName(), "Definition \"d3\"");
		expected.put(NotANumberError.class.getSimpleName(), "Definition \"d3\"");
		assertEquals(expected, found);
	}

	@Test
	void aDateTimeWithADayPastTheMonthsEndIsASyntaxError() {
		// A day past the month's end is rejected by prepare, like any other bad literal.
		ParameterValue v = new ParameterValue(null, "12:00:00@02/30/2008");
		v.prepare();
		assertNotNull(v.getSyntaxError());
	}

	@Test
	void aFilterNameThatIsNoAttributeTokenOrDefinitionIsReported(@TempDir File dir) throws Exception {
		File file = new File(dir, "filter.xml");
		// prio is an attribute of Job and pro is not, so only the second filter is reported.
		Files.writeString(file.toPath(), "<net id=\"n0\" netclass=\"SCPN\">"
			+ "<recordTokentype id=\"tt\"><label text=\"Job\"/><attribute name=\"prio\" type=\"int\"/></recordTokentype>"
			+ "<place id=\"p1\" tokentype=\"Job\"><label text=\"jobs\"/></place>"
			+ "<definition id=\"d1\" expression=\"#jobs{prio &gt; 1} + #jobs{pro &gt; 1}\"><label text=\"d\"/></definition></net>");
		SCPNet net = new SCPNet(file, true);
		net.prepare();
		List<NetError> errors = net.check();
		assertEquals(1, errors.size(), errors.toString());
		assertInstanceOf(UndefinedPlacenameError.class, errors.get(0));
		// The error is filed as an undefined place name and quotes the unknown name.
		assertTrue(errors.get(0).getMessage().contains("'pro'"), errors.get(0).getMessage());
	}
}
