// Lexer of the SCPN expression language. SCPNParser (committed as generated code) fixes the token
// values: SCPNVocabTokenTypes.txt lists them as the indexes of SCPNParser._tokenNames. The build
// runs antlr.Tool on this file and writes SCPNLexer and SCPNTokenTypes to target/generated-sources.
header {
package gpal.parsers;
}

class SCPNLexer extends Lexer;
options {
	importVocab = SCPNVocab;
	exportVocab = SCPN;
	k = 2;
	testLiterals = false;
	charVocabulary = '\u0003'..'\uFFFE';
}

WS : ( ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )+ { $setType(Token.SKIP); } ;

APOSTROPHE : '\'' ;
LPAREN : '(' ;
RPAREN : ')' ;
COMMA : ',' ;
SEMI : ';' ;
LCURLY : '{' ;
RCURLY : '}' ;
LBRACK : '[' ;
RBRACK : ']' ;
DOT : '.' ;
HASH : '#' ;
ASSIGN : '=' ;
EQUAL : "==" ;
LNOT : '!' ;
NOT_EQUAL : "!=" ;
LOR : "||" ;
LAND : "&&" ;
LT : '<' ;
LE : "<=" ;
GT : '>' ;
GE : ">=" ;
PLUS : '+' ;
MINUS : '-' ;
STAR : '*' ;
DIV : '/' ;
MOD : '%' ;

IDENT options { testLiterals = true; }
	: ( 'a'..'z' | 'A'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' )* ;

protected DOLLAR : '$' ;

// "$name": the text is the parameter's name without the dollar sign.
PARAM : DOLLAR! ( 'a'..'z' | 'A'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' )* ;

// The text loses its quotes; escapes stay as written.
STRING_LITERAL : '"'! ( ESC | ~( '"' | '\\' | '\n' | '\r' ) )* '"'! ;

protected ESC : '\\' ( 'n' | 'r' | 't' | 'b' | 'f' | '"' | '\'' | '\\' ) ;

protected DIGIT : '0'..'9' ;

protected EXPONENT : ( 'e' | 'E' ) ( '+' | '-' )? ( DIGIT )+ ;

protected FLOAT_SUFFIX : 'f' | 'F' | 'd' | 'D' ;

// Digits give NUM_INT; with an L suffix (dropped) NUM_LONG; with a fraction, an exponent or a
// suffix NUM_FLOAT (f, F) or NUM_DOUBLE; "hh:mm:ss@mm/dd/yyyy" gives a DATETIME.
NUM_INT { boolean real = false; Token s = null; }
	: ( DIGIT )+
		( ( 'l'! | 'L'! ) { $setType(NUM_LONG); }
		| ( '.' DIGIT ) => '.' ( DIGIT )+ ( EXPONENT )? ( f1:FLOAT_SUFFIX { s = f1; } )? { real = true; }
		| EXPONENT ( f2:FLOAT_SUFFIX { s = f2; } )? { real = true; }
		| f3:FLOAT_SUFFIX { s = f3; real = true; }
		| ':' DIGIT DIGIT ':' DIGIT DIGIT '@' DIGIT DIGIT '/' DIGIT DIGIT '/' DIGIT DIGIT DIGIT DIGIT
			{ $setType(DATETIME); }
		)?
		{
			if (real) {
				boolean f = s != null && Character.toUpperCase(s.getText().charAt(0)) == 'F';
				_ttype = f ? NUM_FLOAT : NUM_DOUBLE;
			}
		}
	;
