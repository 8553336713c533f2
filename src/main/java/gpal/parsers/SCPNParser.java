/*
 * Parses short inscription and expression strings into AST nodes under a caller-supplied
 * container, such as an input or output inscription, a time function, a marking, a parameter value
 * or a log or argument list. Each public rule method takes that container, builds a root node
 * under it, and descends through the rule methods below, adding each new node to its parent before
 * parsing the node's contents. Expressions pass through a fixed precedence chain: or, and,
 * equality, relational, additive, multiplicative, unary, postfix, primary. Each level adds one
 * node, so even a lone literal sits several levels deep. The only parser state is the token stream
 * inherited from LLkParser, read with up to four tokens of lookahead. Most entry rules finish by
 * matching end of input, so trailing text is rejected.
 */
package gpal.parsers;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import gpal.NestedNamedEntity;
import gpal.parsers.ast.AbstractExpression;
import gpal.parsers.ast.AbstractTokenRef;
import gpal.parsers.ast.AdditiveExpression;
import gpal.parsers.ast.ArgumentsExpression;
import gpal.parsers.ast.BuiltinVariable;
import gpal.parsers.ast.ConstantExpression;
import gpal.parsers.ast.CopyToken;
import gpal.parsers.ast.DateTime;
import gpal.parsers.ast.EqualityExpression;
import gpal.parsers.ast.Expression;
import gpal.parsers.ast.ExtractToken;
import gpal.parsers.ast.Identifier;
import gpal.parsers.ast.LogfileExpression;
import gpal.parsers.ast.LogicalExpression;
import gpal.parsers.ast.MarkingExpression;
import gpal.parsers.ast.MultiplicativeExpression;
import gpal.parsers.ast.NewToken;
import gpal.parsers.ast.Parametername;
import gpal.parsers.ast.PathElement;
import gpal.parsers.ast.PlaceOrDefinitionRef;
import gpal.parsers.ast.RelationalExpression;
import gpal.parsers.ast.TokenAttributeAssignment;
import gpal.parsers.ast.TokenAttributeAssignmentList;
import gpal.parsers.ast.TokenAttributeRef;
import gpal.parsers.ast.TokenDescription;
import gpal.parsers.ast.TokenRef;
import gpal.parsers.ast.TransferToken;
import gpal.parsers.ast.UnaryExpression;
import gpal.parsers.expr.ArgumentsExpressionContainer;
import gpal.parsers.expr.BooleanExpression;
import gpal.parsers.expr.ExpressionContainer;
import gpal.parsers.expr.GeneralExpression;
import gpal.parsers.expr.InputInscription;
import gpal.parsers.expr.LogfileExpressionContainer;
import gpal.parsers.expr.Marking;
import gpal.parsers.expr.OutputInscription;
import gpal.parsers.expr.ParameterValue;
import gpal.parsers.expr.SimpleExpression;
import gpal.parsers.expr.TimeFunction;

/**
 * Recursive-descent parser on ANTLR's LLkParser. Each rule peeks at token types with LA(n) and
 * reads tokens with LT(n), consumes them with match, and throws NoViableAltException when the next
 * token fits no alternative.
 */
public class SCPNParser extends antlr.LLkParser       implements SCPNTokenTypes
 {

/**
 * Setting tokenNames makes ANTLR error messages show the readable entries of _tokenNames instead
 * of bare type numbers.
 */
protected SCPNParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

/**
 * The public constructors fix the lookahead depth at 4, which identPrimary needs because it tests
 * LA(1) through LA(4).
 */
public SCPNParser(TokenBuffer tokenBuf) {
  this(tokenBuf,4);
}

protected SCPNParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public SCPNParser(TokenStream lexer) {
  this(lexer,4);
}

/**
 * Builds a parser over an existing ParserSharedInputState, again with four tokens of lookahead.
 */
public SCPNParser(ParserSharedInputState state) {
  super(state,4);
  tokenNames = _tokenNames;
}

	/**
	 * Accepts an optional integer count followed by token 8 (an apostrophe in _tokenNames), then
	 * one identifier, then end of input. "2'p" gives multiplicity Integer 2 and name "p", while
	 * "p" alone gives a null multiplicity.
	 */
	public final void inputinscription(
		InputInscription ii
	) throws RecognitionException, TokenStreamException {
		
		Token name = null;
		// This Expression only serves as parent for the count's ConstantExpression; it reaches ii
		// only through that constant.
		Expression parentExpr = new Expression(ii);
		 ConstantExpression m=null; 
		
		
		switch ( LA(1)) {
		case 53:
		case 54:
		{
			m=intConstant(parentExpr);
			match(8);
			break;
		}
		case 9:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		name=LT(1);
		match(9);
		ii.setName(name.getText()); ii.setMultiplicity(m);
		match(Token.EOF_TYPE);
	}
	
	/**
	 * Turns the integer token (53) into an Integer and the long token (54) into a Long. Text
	 * outside int range makes the Integer constructor throw NumberFormatException, which is not a
	 * RecognitionException.
	 */
	public final ConstantExpression  intConstant(
		Expression expr
	) throws RecognitionException, TokenStreamException {
		ConstantExpression      cExpr;
		
		
		cExpr=new ConstantExpression(expr);
		Token  i = null;
		Token  l = null;
		
		
		switch ( LA(1)) {
		case 53:
		{
			i = LT(1);
			match(53);
			cExpr.setValue(new Integer(i.getText()));
			break;
		}
		case 54:
		{
			l = LT(1);
			match(54);
			cExpr.setValue(new Long(l.getText()));
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return cExpr;
	}
	
	/**
	 * A plain expression must fill the whole input. A named distribution must be followed by
	 * parenthesized arguments, and those branches stop after the closing parenthesis without
	 * matching end of input. Every argument of one call is added in source order to the same
	 * ArgumentsExpression.
	 */
	public final ArgumentsExpression  timeFunction(
		TimeFunction tfe
	) throws RecognitionException, TokenStreamException {
		ArgumentsExpression      parentExpr;
		
		
		parentExpr=new ArgumentsExpression(tfe);
		
		
		switch ( LA(1)) {
		// This case list is the full set of tokens that can start an expression. The same list is
		// repeated in optionalSimpleExpression, tokenDescription, marking, logfileExpression and
		// argumentsExpression, so every copy must change together with the expression grammar.
		case 9:
		case 11:
		case 27:
		case 39:
		case 40:
		case 42:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 50:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			expression(parentExpr);
			match(Token.EOF_TYPE);
			break;
		}
		case 13:
		{
			// Tokens 13 and 10 both mark the function as exponential. The one-argument forms with
			// tokens 14 and 15 call no setter on tfe, so its kind stays as it was.
			match(13);
			match(11);
			expression(parentExpr);
			match(12);
			tfe.setExponential();
			break;
		}
		case 10:
		{
			match(10);
			match(11);
			expression(parentExpr);
			match(12);
			tfe.setExponential();
			break;
		}
		case 14:
		{
			match(14);
			match(11);
			expression(parentExpr);
			match(12);
			break;
		}
		case 15:
		{
			match(15);
			match(11);
			expression(parentExpr);
			match(12);
			break;
		}
		// Two-argument forms are separated by token 17, the comma; "Uni(1, 5)" adds both constants
		// to parentExpr and then marks tfe uniform.
		case 16:
		{
			match(16);
			match(11);
			expression(parentExpr);
			match(17);
			expression(parentExpr);
			match(12);
			tfe.setUniform();
			break;
		}
		case 18:
		{
			match(18);
			match(11);
			expression(parentExpr);
			match(17);
			expression(parentExpr);
			match(12);
			tfe.setDUniform();
			break;
		}
		case 19:
		{
			match(19);
			match(11);
			expression(parentExpr);
			match(17);
			expression(parentExpr);
			match(12);
			tfe.setTriang();
			break;
		}
		case 20:
		{
			match(20);
			match(11);
			expression(parentExpr);
			match(17);
			expression(parentExpr);
			match(12);
			tfe.setNorm();
			break;
		}
		case 21:
		{
			match(21);
			match(11);
			expression(parentExpr);
			match(17);
			expression(parentExpr);
			match(12);
			tfe.setLogNorm();
			break;
		}
		case 22:
		{
			match(22);
			match(11);
			expression(parentExpr);
			match(17);
			expression(parentExpr);
			match(12);
			tfe.setWeibull();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return parentExpr;
	}
	
	
	public final void expression(
		Expression expr
	) throws RecognitionException, TokenStreamException {
		
		logicalOrExpression(expr);
	}
	
	/**
	 * Empty input takes the EOF branch and leaves se without an expression. Any other text must
	 * parse fully as one expression.
	 */
	public final void  optionalSimpleExpression(
		SimpleExpression se
	) throws RecognitionException, TokenStreamException {
		
		Expression num = new Expression(se);
		
		
		switch ( LA(1)) {
		case 9:
		case 11:
		case 27:
		case 39:
		case 40:
		case 42:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 50:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			expression(num);
			se.setExpression(num);
			break;
		}
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		match(Token.EOF_TYPE);
	}
	
	/**
	 * Unlike optionalSimpleExpression, an empty input fails here, because expression needs a
	 * starting token.
	 */
	public final void  simpleExpression(
		SimpleExpression se
	) throws RecognitionException, TokenStreamException {
		
		Expression num = new Expression(se);
		
		
		expression(num);
		se.setExpression(num);
		match(Token.EOF_TYPE);
	}
	
	/**
	 * An optional "count'" prefix, then one output form chosen by its first token: an identifier
	 * for transfer, or a copy, new or extract keyword (23, 24, 25). The count is handed down so
	 * that each form stores it on oi.
	 */
	public final void outputinscription(
		OutputInscription oi
	) throws RecognitionException, TokenStreamException {
		
		 ConstantExpression   m=null; 
		
		
		switch ( LA(1)) {
		case 9:
		case 23:
		case 24:
		case 25:
		{
			break;
		}
		case 53:
		case 54:
		{
			m=multiplicity(oi);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		complexOutputinscription(oi,m);
		match(Token.EOF_TYPE);
	}
	
	/**
	 * Reads the count through intConstant under a fresh Expression parented on oi, then requires
	 * the apostrophe token.
	 */
	public final ConstantExpression  multiplicity(
		OutputInscription oi
	) throws RecognitionException, TokenStreamException {
		ConstantExpression  constExpr;
		
		
		Expression m=new Expression(oi);
		constExpr=intConstant(m);
		match(8);
		return constExpr;
	}
	
	public final void  complexOutputinscription(
		OutputInscription oi, ConstantExpression m
	) throws RecognitionException, TokenStreamException {
		
		
		switch ( LA(1)) {
		case 9:
		{
			tokenTransfer(oi,m);
			break;
		}
		case 23:
		{
			tokenCopy(oi,m);
			break;
		}
		case 24:
		{
			tokenNew(oi,m);
			break;
		}
		case 25:
		{
			tokenExtract(oi,m);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * An identifier, optionally followed by a parenthesized list of attribute assignments. "p(a =
	 * 1; b = 2)" puts one assignment list holding two assignments under the TransferToken.
	 */
	public final void  tokenTransfer(
		OutputInscription oi, ConstantExpression mult
	) throws RecognitionException, TokenStreamException {
		
		Token  tokenname = null;
		tokenname=LT(1);
		match(9);
		
		TransferToken tt=new TransferToken(oi,tokenname.getText());
		// The TransferToken is stored on oi before its attribute list is parsed, so oi already
		// holds it if that parse throws.
		oi.set(tt);
		oi.setMultiplicity(mult);
		
		
		switch ( LA(1)) {
		case 11:
		{
			match(11);
			attributeAssignList(tt);
			match(12);
			break;
		}
		// Only end of input may follow a bare name. The EOF itself is left for outputinscription
		// to consume.
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Same shape as tokenTransfer, but after the copy keyword, and it builds a CopyToken.
	 */
	public final void  tokenCopy(
		OutputInscription oi, ConstantExpression mult
	) throws RecognitionException, TokenStreamException {
		
		Token  tokenname = null;
		match(23);
		tokenname=LT(1);
		match(9);
		
		CopyToken ct=new CopyToken(oi,tokenname.getText());
		oi.set(ct);
		oi.setMultiplicity(mult);
		
		
		switch ( LA(1)) {
		case 11:
		{
			match(11);
			attributeAssignList(ct);
			match(12);
			break;
		}
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * After the new keyword, a parenthesized token description is required, so "new" alone fails
	 * at match(11).
	 */
	public final void  tokenNew(
		OutputInscription oi, ConstantExpression mult
	) throws RecognitionException, TokenStreamException {
		
		
		match(24);
		
		NewToken nt=new NewToken(oi);
		oi.set(nt);
		oi.setMultiplicity(mult);
		
		match(11);
		tokenDescription(nt);
		match(12);
	}
	
	/**
	 * After the extract keyword comes a dotted token reference such as "t.a". The TokenRef root is
	 * wrapped in an ExtractToken; no attribute list is allowed here.
	 */
	public final void  tokenExtract(
		OutputInscription oi, ConstantExpression mult
	) throws RecognitionException, TokenStreamException {
		
		
		Expression parentExpr=new Expression(oi);
		 TokenRef               tr = null; 
		
		
		match(25);
		tr=tokenRef(parentExpr);
		
		ExtractToken et = new ExtractToken(oi,tr);
		oi.set(et);
		oi.setMultiplicity(mult);
	}
	
	/**
	 * Requires at least one assignment. Further ones follow token 26, and all of them go into the
	 * single list node added to parentExpr before the first is parsed.
	 */
	public final void  attributeAssignList(
		AbstractExpression parentExpr
	) throws RecognitionException, TokenStreamException {
		
		
		TokenAttributeAssignmentList taal = new TokenAttributeAssignmentList(parentExpr);
		parentExpr.add(taal);
		
		
		attributeAssignment(taal);
		{
		for (;;) {
			if ((LA(1)==26)) {
				match(26);
				attributeAssignment(taal);
			}
			else {
				break;
			}
			
		}
		}
	}
	
	/**
	 * A description is either one expression, wrapped in a GeneralExpression named
	 * "tokenDescription", or a brace block of zero or more assignments such as "{a = 1; b = 2}" or
	 * "{}". Because attributeAssignment calls back into this method, assignment values can
	 * themselves be nested brace blocks.
	 */
	public final void  tokenDescription(
		AbstractExpression parentExpr
	) throws RecognitionException, TokenStreamException {
		
		
		TokenDescription td = new TokenDescription(parentExpr);
		NestedNamedEntity entity=null;
		
		// With no container, the entity stays null and is passed to GeneralExpression as null.
		if( parentExpr.getContainer()!=null)
			entity=parentExpr.getContainer().getEntity();
		
		// se is built on every call but is attached to td only in the expression branch.
		SimpleExpression se=new GeneralExpression(entity, "tokenDescription", "",TokenDescription.TOKEN_DESCRIPTION_EXPRESSION_OPTIONS);
		Expression expr=new Expression( se);
		
		// td joins its parent before its contents are parsed, so the nodes it receives keep source
		// order under the parent.
		parentExpr.add(td);
		
		
		switch ( LA(1)) {
		case 9:
		case 11:
		case 27:
		case 39:
		case 40:
		case 42:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 50:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			expression(expr);
			se.setExpression(expr);
			td.setExpression(se);
			break;
		}
		case 28:
		{
			match(28);
			
			switch ( LA(1)) {
			case 9:
			{
				attributeAssignment(td);
				{
				for (;;) {
					if ((LA(1)==26)) {
						match(26);
						attributeAssignment(td);
					}
					else {
						break;
					}
					
				}
				}
				break;
			}
			case 29:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			match(29);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Reads "t.a.b" as a TokenRef t with child TokenAttributeRef a, whose child is b. left moves
	 * down each step, so the attributes form a chain rather than siblings, and the returned value
	 * is always the root TokenRef.
	 */
	public final TokenRef  tokenRef(
		Expression parentExpr
	) throws RecognitionException, TokenStreamException {
		TokenRef              tr = null;
		
		Token  ident1 = null;
		Token  ident2 = null;
		
		AbstractExpression left = parentExpr;
		
		
		ident1=LT(1);
		match(9);
		
		tr = new  TokenRef(parentExpr, ident1.getText());
		parentExpr.add(tr);
		left = tr;
		
		
		{
		for (;;) {
			if ((LA(1)==49)) {
				match(49);
				ident2=LT(1);
				match(9);
				
				TokenAttributeRef t2 = new TokenAttributeRef((AbstractTokenRef)left,ident2.getText());
				left.add(t2);
				left = t2;
				
			}
			else {
				break;
			}
			
		}
		}
		return tr;
	}
	
	/**
	 * Parses "name = description". The attribute name is set on the node only after its value has
	 * been parsed, while the node was already added to parentExpr before.
	 */
	public final void  attributeAssignment(
		AbstractExpression parentExpr
	) throws RecognitionException, TokenStreamException {
		
		Token  attr = null;
		
		TokenAttributeAssignment taa = new TokenAttributeAssignment(parentExpr);
		parentExpr.add(taa);
		
		attr=LT(1);
		match(9);
		match(30);
		
		tokenDescription(taa);
		taa.setAttribute(attr.getText());
		
	}
	
	/**
	 * A parameter-name token (27) or any literal, followed by end of input. The literal's parent
	 * Expression has a null container.
	 */
	public final void  parametervalue(
		ParameterValue pv
	) throws RecognitionException, TokenStreamException {
		
		Token  param = null;
		
		Expression expr=new Expression((ExpressionContainer)null);
		
		
		switch ( LA(1)) {
		case 27:
		{
			param = LT(1);
			match(27);
			pv.setParameterName(param.getText());
			break;
		}
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			ConstantExpression constExpr=constant(expr);
			pv.setConstant(constExpr);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		match(Token.EOF_TYPE);
	}
	
	/**
	 * The full literal set. Integers stay Integer here, unlike noIntConstant, and the NULL keyword
	 * calls setNull instead of setting a value.
	 */
	public final ConstantExpression  constant(
		Expression expr
	) throws RecognitionException, TokenStreamException {
		ConstantExpression      cExpr;
		
		
		cExpr=new ConstantExpression(expr);
		
		Token  i = null;
		Token  s = null;
		Token  dt = null;
		Token  f = null;
		Token  l = null;
		Token  d = null;
		
		
		switch ( LA(1)) {
		case 53:
		{
			i = LT(1);
			match(53);
			cExpr.setValue(new Integer(i.getText()));
			break;
		}
		case 54:
		{
			l = LT(1);
			match(54);
			cExpr.setValue(new Long(l.getText()));
			break;
		}
		case 55:
		{
			s = LT(1);
			match(55);
			cExpr.setValue(s.getText());
			break;
		}
		case 56:
		{
			dt = LT(1);
			match(56);
			cExpr.setValue(new DateTime(dt.getText()));
			break;
		}
		case 57:
		{
			f = LT(1);
			match(57);
			cExpr.setValue(new Float(f.getText()));
			break;
		}
		case 58:
		{
			d = LT(1);
			match(58);
			cExpr.setValue(new Double(d.getText()));
			break;
		}
		case 59:
		{
			match(59);
			cExpr.setValue(Boolean.TRUE);
			break;
		}
		case 60:
		{
			match(60);
			cExpr.setValue(Boolean.FALSE);
			break;
		}
		case 61:
		{
			match(61);
			cExpr.setNull();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return cExpr;
	}
	
	/**
	 * Zero or more token descriptions separated by commas, all added to one MarkingExpression. The
	 * start set also contains the left brace (28), since a description may be a brace block, and
	 * empty input gives an empty marking.
	 */
	public final MarkingExpression  marking(
		Marking m
	) throws RecognitionException, TokenStreamException {
		MarkingExpression      me;
		
		
		me=new MarkingExpression(m);
		
		
		switch ( LA(1)) {
		case 9:
		case 11:
		case 27:
		case 28:
		case 39:
		case 40:
		case 42:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 50:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			tokenDescription(me);
			{
			for (;;) {
				if ((LA(1)==17)) {
					match(17);
					tokenDescription(me);
				}
				else {
					break;
				}
				
			}
			}
			break;
		}
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		match(Token.EOF_TYPE);
		return me;
	}
	
	/**
	 * Zero or more comma-separated expressions, all added in order to the same LogfileExpression.
	 * Empty input returns the node with no children.
	 */
	public final LogfileExpression  logfileExpression(
		LogfileExpressionContainer logExpr
	) throws RecognitionException, TokenStreamException {
		LogfileExpression      parentExpr;
		
		
		parentExpr=new LogfileExpression(logExpr);
		
		
		switch ( LA(1)) {
		case 9:
		case 11:
		case 27:
		case 39:
		case 40:
		case 42:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 50:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			expression(parentExpr);
			{
			for (;;) {
				if ((LA(1)==17)) {
					match(17);
					expression(parentExpr);
				}
				else {
					break;
				}
				
			}
			}
			break;
		}
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		match(Token.EOF_TYPE);
		return parentExpr;
	}
	
	/**
	 * Same shape as logfileExpression, but it collects into an ArgumentsExpression.
	 */
	public final ArgumentsExpression  argumentsExpression(
		ArgumentsExpressionContainer logExpr
	) throws RecognitionException, TokenStreamException {
		ArgumentsExpression      parentExpr;
		
		
		parentExpr=new ArgumentsExpression(logExpr);
		
		
		switch ( LA(1)) {
		case 9:
		case 11:
		case 27:
		case 39:
		case 40:
		case 42:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 50:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			expression(parentExpr);
			{
			for (;;) {
				if ((LA(1)==17)) {
					match(17);
					expression(parentExpr);
				}
				else {
					break;
				}
				
			}
			}
			break;
		}
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		match(Token.EOF_TYPE);
		return parentExpr;
	}
	
	
	/**
	 * "a || b || c" yields one LogicalExpression holding three and-level children. The operator is
	 * set again on each loop pass with the same value, and without an operator it is never set.
	 */
	public final void  logicalOrExpression(
		Expression expr
	) throws RecognitionException, TokenStreamException {
		
		
		LogicalExpression orExpr = new LogicalExpression(expr);
		expr.add(orExpr);
		
		
		logicalAndExpression(orExpr);
		{
		for (;;) {
			if ((LA(1)==31)) {
				match(31);
				orExpr.setOperator(31);
				logicalAndExpression(orExpr);
			}
			else {
				break;
			}
			
		}
		}
	}
	
	/**
	 * One and-level LogicalExpression collects every equality operand joined by token 32.
	 */
	public final void  logicalAndExpression(
		LogicalExpression orExpr
	) throws RecognitionException, TokenStreamException {
		
		
		LogicalExpression andExpr = new LogicalExpression(orExpr);
		orExpr.add(andExpr);
		
		
		equalityExpression(andExpr);
		{
		for (;;) {
			if ((LA(1)==32)) {
				match(32);
				andExpr.setOperator(32);
				equalityExpression(andExpr);
			}
			else {
				break;
			}
			
		}
		}
	}
	
	/**
	 * All operands of a chain such as "a == b != c" land in one EqualityExpression, with
	 * setOperator called once per operator in source order.
	 */
	public final void  equalityExpression(
		LogicalExpression andExpr
	) throws RecognitionException, TokenStreamException {
		
		
		EqualityExpression equalExpr = new EqualityExpression(andExpr);
		andExpr.add(equalExpr);
		
		
		relationalExpression(equalExpr);
		{
		for (;;) {
			if ((LA(1)==33||LA(1)==34)) {
				
				switch ( LA(1)) {
				case 33:
				{
					match(33);
					equalExpr.setOperator(33);
					break;
				}
				case 34:
				{
					match(34);
					equalExpr.setOperator(34);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				relationalExpression(equalExpr);
			}
			else {
				break;
			}
			
		}
		}
	}
	
	/**
	 * The range test 35 to 38 covers the four comparison tokens, and the switch then records the
	 * one actually seen.
	 */
	public final void  relationalExpression(
		EqualityExpression equalExpr
	) throws RecognitionException, TokenStreamException {
		
		
		RelationalExpression relExpr = new RelationalExpression(equalExpr);
		equalExpr.add(relExpr);
		
		
		additiveExpression(relExpr);
		{
		for (;;) {
			if (((LA(1) >= 35 && LA(1) <= 38))) {
				
				switch ( LA(1)) {
				case 35:
				{
					match(35);
					relExpr.setOperator(35);
					break;
				}
				case 36:
				{
					match(36);
					relExpr.setOperator(36);
					break;
				}
				case 37:
				{
					match(37);
					relExpr.setOperator(37);
					break;
				}
				case 38:
				{
					match(38);
					relExpr.setOperator(38);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				additiveExpression(relExpr);
			}
			else {
				break;
			}
			
		}
		}
	}
	
	/**
	 * Plus and minus (39, 40) are binary here. In operand position they are read by
	 * unaryExpression instead.
	 */
	public final void  additiveExpression(
		RelationalExpression relExpr
	) throws RecognitionException, TokenStreamException {
		
		
		AdditiveExpression addExpr = new AdditiveExpression(relExpr);
		relExpr.add(addExpr);
		
		
		multiplicativeExpression(addExpr);
		{
		for (;;) {
			if ((LA(1)==39||LA(1)==40)) {
				
				switch ( LA(1)) {
				case 39:
				{
					match(39);
					addExpr.setOperator(39);
					break;
				}
				case 40:
				{
					match(40);
					addExpr.setOperator(40);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				multiplicativeExpression(addExpr);
			}
			else {
				break;
			}
			
		}
		}
	}
	
	/**
	 * Tokens 41 to 43 are the multiplicative operators. Token 42 does double duty: after an
	 * operand it means division, but at the start of an operand primaryExpression routes it to
	 * identPrimary as the leading mark of an absolute definition reference.
	 */
	public final void  multiplicativeExpression(
		AdditiveExpression addExpr
	) throws RecognitionException, TokenStreamException {
		
		
		MultiplicativeExpression multExpr = new MultiplicativeExpression(addExpr);
		addExpr.add(multExpr);
		
		
		unaryExpressionEntry(multExpr);
		{
		for (;;) {
			if (((LA(1) >= 41 && LA(1) <= 43))) {
				
				switch ( LA(1)) {
				case 41:
				{
					match(41);
					multExpr.setOperator(41);
					break;
				}
				case 42:
				{
					match(42);
					multExpr.setOperator(42);
					break;
				}
				case 43:
				{
					match(43);
					multExpr.setOperator(43);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				unaryExpressionEntry(multExpr);
			}
			else {
				break;
			}
			
		}
		}
	}
	
	/**
	 * Wraps each operand in a UnaryExpression, and unaryExpression then adds another one below it.
	 * "-x" therefore nests entry node, minus node, plain node, Expression, identifier.
	 */
	public final void  unaryExpressionEntry(
		MultiplicativeExpression multExpr
	) throws RecognitionException, TokenStreamException {
		
		
		UnaryExpression uExpr = new UnaryExpression(multExpr);
		multExpr.add(uExpr);
		
		
		unaryExpression(uExpr);
	}
	
	/**
	 * Prefix plus, minus and logical not each recurse, so "!-x" stacks one UnaryExpression per
	 * operator, each holding its operator code.
	 */
	public final void  unaryExpression(
		UnaryExpression uParentExpr
	) throws RecognitionException, TokenStreamException {
		
		
		UnaryExpression uExpr = new UnaryExpression(uParentExpr);
		uParentExpr.add(uExpr);
		
		
		switch ( LA(1)) {
		case 39:
		{
			match(39);
			uExpr.setOperator(39);
			unaryExpression(uExpr);
			break;
		}
		case 40:
		{
			match(40);
			uExpr.setOperator(40);
			unaryExpression(uExpr);
			break;
		}
		case 44:
		{
			match(44);
			uExpr.setOperator(44);
			unaryExpression(uExpr);
			break;
		}
		case 9:
		case 11:
		case 27:
		case 42:
		case 45:
		case 46:
		case 47:
		case 48:
		case 50:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			postfixExpression(uExpr);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Parses no postfix operators: it only puts an Expression layer between the unary node and the
	 * primary.
	 */
	public final void  postfixExpression(
		UnaryExpression uExpr
	) throws RecognitionException, TokenStreamException {
		
		
		Expression expr = new Expression(uExpr);
		uExpr.add(expr);
		
		
		primaryExpression(expr);
	}
	
	/**
	 * Identifiers, constants and built-ins are added directly to parentExpr. The local expr is
	 * used only as the parent for identifiers and for a parenthesized group, which is flagged as
	 * explicitly parenthesized before it is added.
	 */
	public final void  primaryExpression(
		Expression parentExpr
	) throws RecognitionException, TokenStreamException {
		
		
		Expression expr = new Expression(parentExpr);
		
		
		switch ( LA(1)) {
		case 9:
		case 27:
		case 42:
		case 50:
		{
			 Identifier ident = identPrimary(expr);
			parentExpr.add(ident);
			break;
		}
		case 11:
		{
			match(11);
			expression(expr);
			match(12);
			expr.setExplicitParentheses();parentExpr.add(expr);
			break;
		}
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			ConstantExpression constExpr=noIntConstant(parentExpr);
			parentExpr.add(constExpr);
			break;
		}
		case 45:
		{
			match(45);
			// Each built-in keyword becomes a BuiltinVariable carrying a fixed name; there is no
			// other text to read.
			parentExpr.add(new BuiltinVariable(parentExpr,"fireCount"));
			break;
		}
		case 46:
		{
			match(46);
			parentExpr.add(new BuiltinVariable(parentExpr,"Id"));
			break;
		}
		case 47:
		{
			match(47);
			parentExpr.add(new BuiltinVariable(parentExpr,"NOW"));
			break;
		}
		case 48:
		{
			match(48);
			parentExpr.add(new BuiltinVariable(parentExpr,"TAB"));
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * The order of the tests matters. A token reference is tried first when four-token lookahead
	 * fits and the container allows it, then a hash-prefixed place reference, then a definition
	 * reference starting with an identifier or token 42, then a parameter name. A form the
	 * container forbids falls through to the later tests, and otherwise fails with
	 * NoViableAltException.
	 */
	public final Identifier  identPrimary(
		Expression parentExpr
	) throws RecognitionException, TokenStreamException {
		Identifier      identExpr;
		
		Token  param = null;
		
		// choose token, place or definition reference by lookahead and by what the container allows
		if((LA(1)==9)&&_tokenSet_0.member(LA(2))&&_tokenSet_1.member(LA(3))&&_tokenSet_2.member(LA(4))&&parentExpr.getContainer().tokenRefsAllowed()) {
			
			identExpr=tokenRef(parentExpr);
		}
		else if (LA(1)==50 && parentExpr.getContainer().placeRefsAllowed()){
			
			identExpr=placeRef(parentExpr);
		}
		else if ((LA(1)==9||LA(1)==42)&&_tokenSet_3.member(LA(2))&&_tokenSet_4.member(LA(3))&&_tokenSet_5.member(LA(4))&&parentExpr.getContainer().definitionRefsAllowed()){
			
			identExpr=definitionRef(parentExpr);
		}
		else if ((LA(1)==27)) {
			
			param = LT(1);
			match(27);
			identExpr=new Parametername(parentExpr,param.getText());
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		return identExpr;
	}
	
	/**
	 * Same as constant, except that the integer token is stored as a Double. Integer literals
	 * inside expressions therefore carry Double values, while intConstant and constant keep them
	 * as Integer.
	 */
	public final ConstantExpression  noIntConstant(
		Expression expr
	) throws RecognitionException, TokenStreamException {
		ConstantExpression      cExpr;
		
		
		cExpr=new ConstantExpression(expr);
		Token  i = null;
		Token  s = null;
		Token  dt = null;
		Token  f = null;
		Token  l = null;
		Token  d = null;
		
		
		switch ( LA(1)) {
		case 53:
		{
			i = LT(1);
			match(53);
			cExpr.setValue(new Double(i.getText()));
			break;
		}
		case 54:
		{
			l = LT(1);
			match(54);
			cExpr.setValue(new Long(l.getText()));
			break;
		}
		case 55:
		{
			s = LT(1);
			match(55);
			cExpr.setValue(s.getText());
			break;
		}
		case 56:
		{
			dt = LT(1);
			match(56);
			cExpr.setValue(new DateTime(dt.getText()));
			break;
		}
		case 57:
		{
			f = LT(1);
			match(57);
			cExpr.setValue(new Float(f.getText()));
			break;
		}
		case 58:
		{
			d = LT(1);
			match(58);
			cExpr.setValue(new Double(d.getText()));
			break;
		}
		case 59:
		{
			match(59);
			cExpr.setValue(Boolean.TRUE);
			break;
		}
		case 60:
		{
			match(60);
			cExpr.setValue(Boolean.FALSE);
			break;
		}
		case 61:
		{
			match(61);
			cExpr.setNull();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return cExpr;
	}
	
	/**
	 * Reads "#", an optional leading token 42 that marks the path absolute, any number of
	 * "name[int]." sub-path steps, at most one "name." module step, then the place name and an
	 * optional "{ filter }". "#s[2].m.p" gives steps (s, 2) and (m) and the name p.
	 */
	public final PlaceOrDefinitionRef  placeRef(
		Expression parentExpr
	) throws RecognitionException, TokenStreamException {
		PlaceOrDefinitionRef              pr;
		
		Token  subTransName = null;
		Token  moduleName = null;
		Token  placeName = null;
		
		pr = new PlaceOrDefinitionRef(parentExpr);
		
		
		match(50);
		
		switch ( LA(1)) {
		case 42:
		{
			match(42);
			pr.setIsAbsolute();
			break;
		}
		case 9:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		{
		for (;;) {
			// Needs two-token lookahead: an identifier followed by a left bracket is a sub-path
			// step, while any other identifier ends this loop.
			if ((LA(1)==9) && (LA(2)==51)) {
				ConstantExpression ce=null;
				subTransName=LT(1);
				match(9);
				match(51);
				ce=intConstant(parentExpr);
				match(52);
				match(49);
				PathElement pe = new PathElement(subTransName.getText(),ce);
				pr.addPathElement(pe);
			}
			else {
				break;
			}
			
		}
		}
		
		
		// Only one module step is read. In "#m.n.p", n is taken as the place name, and the dot
		// that follows fails the check below.
		if ((LA(1)==9) && (LA(2)==49)) {
			moduleName=LT(1);
			match(9);
			match(49);
			PathElement pe = new PathElement(moduleName.getText());
			pr.addPathElement(pe);
		}
		else if ((LA(1)==9) && (_tokenSet_6.member(LA(2)))) {
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		placeName=LT(1);
		match(9);
		pr.setName(placeName.getText());
		
		
		switch ( LA(1)) {
		case 28:
		{
			
			BooleanExpression      filter;
			// The filter's BooleanExpression is named "tokenFilter" for a place reference and
			// "bindingFilter" otherwise, each with its own option set from PlaceOrDefinitionRef.
			if(pr.isPlaceRef())
				filter=new BooleanExpression(parentExpr.getContainer().getEntity(),  "tokenFilter",  "",PlaceOrDefinitionRef.TOKEN_FILTER_EXPRESSION_OPTIONS);
			else
				filter=new BooleanExpression(parentExpr.getContainer().getEntity(),  "bindingFilter",  "",PlaceOrDefinitionRef.BINDING_FILTER_EXPRESSION_OPTIONS);
			Expression expr=new Expression( filter);
			
			match(28);
			expression(expr);
			filter.setExpression(expr);
			pr.setFilter(filter);
			
			match(29);
			break;
		}
		// The tokens that may follow a primary: end of input, closers, separators and binary
		// operators. Anything else after the name throws.
		case Token.EOF_TYPE:
		case 12:
		case 17:
		case 26:
		case 29:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return pr;
	}
	
	/**
	 * Same path syntax as placeRef, but with no leading hash and no filter. The true constructor
	 * argument marks the node as a definition reference.
	 */
	public final PlaceOrDefinitionRef  definitionRef(
		Expression parentExpr
	) throws RecognitionException, TokenStreamException {
		PlaceOrDefinitionRef              dr;
		
		Token  subTransName = null;
		Token  moduleName = null;
		Token  definitionName = null;
		
		dr = new PlaceOrDefinitionRef(parentExpr, true);
		
		
		switch ( LA(1)) {
		case 42:
		{
			match(42);
			dr.setIsAbsolute();
			break;
		}
		case 9:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		{
		for (;;) {
			if ((LA(1)==9) && (LA(2)==51)) {
				ConstantExpression ce=null;
				subTransName=LT(1);
				match(9);
				match(51);
				ce=intConstant(parentExpr);
				match(52);
				match(49);
				PathElement pe = new PathElement(subTransName.getText(),ce);
				dr.addPathElement(pe);
			}
			else {
				break;
			}
			
		}
		}
		
		
		if ((LA(1)==9) && (LA(2)==49)) {
			moduleName=LT(1);
			match(9);
			match(49);
			PathElement pe = new PathElement(moduleName.getText());
			dr.addPathElement(pe);
		}
		else if ((LA(1)==9) && (_tokenSet_7.member(LA(2)))) {
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		definitionName=LT(1);
		match(9);
		dr.setName(definitionName.getText());
		
		return dr;
	}
	
	
	/**
	 * The index is the token type, so entry 9 is the identifier token that match(9) reads.
	 * Double-quoted entries are keywords, and the phrases are what parse errors show.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"end of expression",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"TYPE",
		"ARRAY_DECLARATOR",
		"UNARY_MINUS",
		"UNARY_PLUS",
		"an apostrophe (')",
		"an identifier",
		"\"Exp\"",
		"'('",
		"')'",
		"\"EXP\"",
		"\"Det\"",
		"\"DET\"",
		"\"Uni\"",
		"','",
		"\"DUni\"",
		"\"Triang\"",
		"\"Norm\"",
		"\"LogNorm\"",
		"\"Wei\"",
		"\"copy\"",
		"\"new\"",
		"\"extract\"",
		"SEMI",
		"a parameter name",
		"LCURLY",
		"RCURLY",
		"'='",
		"LOR",
		"LAND",
		"NOT_EQUAL",
		"EQUAL",
		"LT",
		"GT",
		"LE",
		"GE",
		"PLUS",
		"MINUS",
		"STAR",
		"DIV",
		"MOD",
		"LNOT",
		"\"fireCount\"",
		"\"Id\"",
		"\"NOW\"",
		"\"TAB\"",
		"DOT",
		"a hash mark (#)",
		"LBRACK",
		"RBRACK",
		"a numeric constant",
		"NUM_LONG",
		"a string literal",
		"a DateTime",
		"NUM_FLOAT",
		"NUM_DOUBLE",
		"\"true\"",
		"\"false\"",
		"\"NULL\"",
		"QUESTION",
		"COLON",
		"BNOT",
		"DIV_ASSIGN",
		"PLUS_ASSIGN",
		"INC",
		"MINUS_ASSIGN",
		"DEC",
		"STAR_ASSIGN",
		"MOD_ASSIGN",
		"SR",
		"SR_ASSIGN",
		"BSR",
		"BSR_ASSIGN",
		"SL",
		"SL_ASSIGN",
		"BXOR",
		"BXOR_ASSIGN",
		"BOR",
		"BOR_ASSIGN",
		"BAND",
		"BAND_ASSIGN",
		"a dollar sign ($)",
		"WS",
		"ESC",
		"VOCAB",
		"EXPONENT",
		"FLOAT_SUFFIX"
	};
	
	/**
	 * ANTLR BitSet contents: bit n of the first long marks token type n as a member. These sets
	 * are read only by the lookahead tests in identPrimary, placeRef and definitionRef.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 580540596097026L, 0L};
		return data;
	}
	/**
	 * Lookahead sets shared by every parser instance; they are built once and only tested for
	 * membership.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4604367667892197890L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 4607182418733046274L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 2832340409782786L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 4607182417659304450L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 4611686018360416770L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { 17590911111170L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = { 17590642675714L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	
	}
