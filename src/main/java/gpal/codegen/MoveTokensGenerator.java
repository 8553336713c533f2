/*
 * Generates the C++ body of a transition's moveTokens method as text. It first emits code that
 * takes each bound input token from the binding list in order and removes it from its place. It
 * then emits, for each output arc, code that transfers, copies, creates or extracts a token and
 * adds it to that arc's output place. Arcs at the largest multiplicity are handled inside a block
 * repeated once per token, and lower-multiplicity output arcs are handled once afterwards. The
 * method text is collected in a buffer while the expression helper's filter code goes straight to
 * the file, so the filters land ahead of the method.
 */
package gpal.codegen;

import gpal.AbstractTransition;
import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.InputArc;
import gpal.OutputArc;
import gpal.RecordTokentype;
import gpal.Tokentype;
import gpal.TokentypeAttributeType;
import gpal.parsers.ast.AbstractExpression;
import gpal.parsers.ast.AbstractTokenTransition;
import gpal.parsers.ast.CopyToken;
import gpal.parsers.ast.ExtractToken;
import gpal.parsers.ast.NewToken;
import gpal.parsers.ast.TokenAttributeAssignment;
import gpal.parsers.ast.TokenAttributeAssignmentList;
import gpal.parsers.ast.TokenDescription;
import gpal.parsers.ast.TokenRef;
import gpal.parsers.ast.TransferToken;
import gpal.parsers.expr.InputInscription;
import gpal.parsers.expr.OutputInscription;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveTokensGenerator extends AbstractGenerator {

	/**
	 * Final destination: receives filter code during generation and the whole buffered method at
	 * the end of run.
	 */
	private PrintWriter fileOut;

	/**
	 * Holds the generated method text until run finishes, so that it is printed after any filter
	 * code written to fileOut.
	 */
	private ByteArrayOutputStream moveTokensBuffer;
	
	private PrintWriter bufOut;

	private AbstractTransition transition;

	/**
	 * Chooses the method signature that also takes a DateTime parameter.
	 */
	protected boolean clustermode;

	private InputArc[] inputArcs;

	private OutputArc[] outputArcs;

	/**
	 * Largest multiplicity over all input and output arcs, computed in run. If there are no arcs
	 * it stays 0 and no per-token block is emitted.
	 */
	private int multiplicity = 0;

	public MoveTokensGenerator(CodeGen codeGen, AbstractTransition transition,
			boolean clustermode, PrintWriter fileOut, PrintStream out,
			PrintStream err) {
		super(codeGen, out, err);
		this.transition = transition;
		this.clustermode = clustermode;
		this.fileOut = fileOut;

		this.moveTokensBuffer = new ByteArrayOutputStream();
		this.bufOut = new PrintWriter(moveTokensBuffer);

		// The arc arrays are fetched once here, and run and the writers index output arcs by their
		// position in this array.
		this.inputArcs = transition.getInputArcs();
		this.outputArcs = transition.getOutputArcs();
	}

	public void run() {

		String classname = transition.getClassname();

		if (this.clustermode) {
			this.bufOut.println("void Transition_" + classname
					+ "::moveTokens(TokenList &binding, const DateTime &time)\n"
					+ "{");
		} else {
			this.bufOut.println("void Transition_" + classname
					+ "::moveTokens(TokenList &binding)\n" + "{");
		}

		// The generated code reads the binding strictly in emission order: first the
		// multiplicity-1 input arcs in arc order, then, in each per-token block, the arcs with
		// multiplicity above 1. The binding must therefore be filled in that same order.
		this.bufOut.println("\tTokenList::iterator binding_it = binding.begin();\n");

		for (InputArc inputArc : this.inputArcs) {
			
			InputInscription inputInscr = inputArc.getInputInscription();
			Tokentype tokentype = inputArc.getPlace().getTokentype();
			
			// Single tokens are declared at function scope, so every later block, including the
			// output code written after the loop, can refer to token_<var>.
			if(inputInscr.getMultiplicity() == 1) {
				this.bufOut.println("\tSMARTPTR(Token_" + tokentype.getName() + ") token_" + inputInscr.getVarname() + " = UPCAST_MACRO(Token_" + tokentype.getName() + ")(" + "*binding_it ++);");
				this.bufOut.println("\t" + inputInscr.getVarname() + "_Place.removeToken(token_" + inputInscr.getVarname() + ");");
			}
			
			this.multiplicity = Math.max(this.multiplicity,
					inputInscr.getMultiplicity());
		}

		for (OutputArc outputArc : this.outputArcs) {
			OutputInscription outputInscr = outputArc.getOutputInscription();
			this.multiplicity = Math.max(this.multiplicity,
					outputInscr.getMultiplicity());
		}

		this.bufOut.println();

		// Example: input arcs with multiplicities 1 and 3, and output arcs with 3 and 1, give
		// multiplicity 3. That yields three blocks, each pulling one token for the multiplicity-3
		// input and writing the multiplicity-3 output's code. The multiplicity-1 output is written
		// once after the loop.
		for (int n = 1; n <= this.multiplicity; n++) {

			this.bufOut.println("\t{");
			this.bufOut.println("\t\t// Handle token " + n + " of "
					+ this.multiplicity);

			for (InputArc inputArc : this.inputArcs) {

				InputInscription inputInscr = inputArc.getInputInscription();
				Tokentype tokentype = inputArc.getPlace().getTokentype();

				// Declared inside the block, so each repetition gets a fresh token_<var> holding
				// the next token from the binding.
				if (inputInscr.getMultiplicity() > 1) {
					this.bufOut.println("\t\tSMARTPTR(Token_" + tokentype.getName() + ") token_" + inputInscr.getVarname() + " = UPCAST_MACRO(Token_" + tokentype.getName() + ")(" + "*binding_it ++);");
					this.bufOut.println("\t\t" + inputInscr.getVarname() + "_Place.removeToken(token_" + inputInscr.getVarname() + ");");
				}
			}
			
			/* x = outputArc que foi transferido */
			for (int x = 0; x < this.outputArcs.length; x++) {
				final OutputArc outputArc = this.outputArcs[x];
				final OutputInscription outputInscr = outputArc.getOutputInscription();

				// Output arcs at the maximum multiplicity run once per block, at indent 2, and see
				// that block's tokens.
				if (outputInscr.getMultiplicity() == this.multiplicity) {
					writeActualTransitionCode(outputInscr, x, 2);
				}
			}

			this.bufOut.println("\t}");
		}

		for (int x = 0; x < this.outputArcs.length; x++) {
			final OutputArc outputArc = this.outputArcs[x];
			final OutputInscription outputInscr = outputArc.getOutputInscription();

			// Lower-multiplicity outputs are written once, at function scope, where only the
			// function-scope tokens from multiplicity-1 inputs are visible.
			if (outputInscr.getMultiplicity() < this.multiplicity) {
				writeActualTransitionCode(outputInscr, x, 1);
			}
		}

		this.bufOut.println("}");

		this.bufOut.println();
		this.bufOut.flush();
		
		// Printed last so that filter code written to fileOut during generation precedes the
		// method.
		this.fileOut.print(this.moveTokensBuffer.toString());
	}

	/**
	 * Dispatches on the kind of token transition. Any other kind emits nothing for the arc.
	 */
	private void writeActualTransitionCode(OutputInscription outputInscr,
			int outArcIdx, int indentLevel) {

		AbstractTokenTransition tokenTrans = outputInscr.getTokenTransition();
		if (tokenTrans instanceof TransferToken) {
			writeTransferToken(outputInscr, (TransferToken) tokenTrans,
					outArcIdx, indentLevel);
		} else if (tokenTrans instanceof CopyToken) {
			writeCopyToken(outputInscr, (CopyToken) tokenTrans, outArcIdx,
					indentLevel);
		} else if (tokenTrans instanceof NewToken) {
			writeNewToken(outputInscr, (NewToken) tokenTrans, outArcIdx,
					indentLevel);
		} else if (tokenTrans instanceof ExtractToken) {
			writeExtractToken(outputInscr, (ExtractToken) tokenTrans,
					outArcIdx, indentLevel);
		}
	}

	/**
	 * Declares namePrefix+id and returns the next unused id, so nested tokens never reuse a name.
	 * A record token is default-constructed and then filled from td's attribute assignments,
	 * starting at id+1. Example: newToken_0 with two basic attributes produces newValue_1 and
	 * newValue_2, and 3 is returned. A basic token is computed from its expression inside its own
	 * brace block.
	 */
	private int writeNewTokenCode(TokenDescription td, Tokentype tokentype,
			String namePrefix, int id, int indentLevel) {

		int nextId = id + 1;

		if (tokentype instanceof RecordTokentype) {

			this.bufOut.println(indent(indentLevel) + "SMARTPTR(Token_"
					+ tokentype.getName() + ") " + namePrefix + id
					+ " = NEW_MACRO(Token_" + tokentype.getName() + ", Token_"
					+ tokentype.getName() + "());");

			nextId = writeAttributeAssignments(td, tokentype, namePrefix + id,
					nextId, indentLevel);

		} else {

			this.bufOut.println(indent(indentLevel) + "SMARTPTR(Token_"
					+ tokentype.getName() + ") " + namePrefix + id + ";");
			// indent(indentLevel++) prints the brace at the current level and then deepens it. The
			// matching indent(--indentLevel) restores the level before printing the closing brace.
			this.bufOut.println(indent(indentLevel++) + "{");

			ExpressionHelper exprHelper = new ExpressionHelper(td
					.getBaseTypeExpression());

			// The filter code goes to the file writer, not the buffer, so it ends up outside the
			// method.
			exprHelper.writeFilters(this.fileOut);

			exprHelper.writePlaceReferences(this.bufOut, "",
					indent(indentLevel), false);

			this.bufOut.println(indent(indentLevel) + namePrefix + id
					+ " = NEW_MACRO(Token_" + tokentype.getName() + ", Token_"
					+ tokentype.getName() + "((" + tokentype.getCppTypename()
					+ ")(" + exprHelper.getRateComputation() + ")));");

			this.bufOut.println(indent(--indentLevel) + "}");
		}

		return nextId;
	}

	/**
	 * Works in two passes over the same children. The first declares and computes one variable per
	 * assignment and records its id in tokenIds. The second emits the set_ calls in the same
	 * order, so the nth call uses tokenIds[n]. A null list writes nothing and returns id
	 * unchanged.
	 */
	private int writeAttributeAssignments(AbstractExpression assignments,
			Tokentype tokentype, String tokenname, int id, int indentLevel) {

		if (assignments == null) {
			return id;
		}

		List<Integer> tokenIds = new ArrayList<Integer>();

		Iterator<AbstractExpression> assignIt = assignments
				.iterateChildren();

		while (assignIt.hasNext()) {

			TokenAttributeAssignment taa = (TokenAttributeAssignment) assignIt
					.next();

			TokenDescription td = taa.getTokenDescription();

			// A nested record attribute recurses with the "newToken_" prefix. The id is recorded
			// before the call, so it matches the name the recursion declares, and the recursion
			// returns the first id past all nested names.
			if (!td.isBasicTokentype()) {

				RecordTokentype rtt;
				rtt = ((TokentypeAttributeType) (((RecordTokentype) tokentype)
						.findAttributeByName(taa.getAttributeName()).getType()))
						.getTokentype();

				tokenIds.add(new Integer(id));

				id = writeNewTokenCode(td, rtt, "newToken_", id, indentLevel);

			} else {

				DataType attrType = ((RecordTokentype) tokentype)
						.findAttributeByName(taa.getAttributeName()).getType();

				String attrTypename;
				// A basic attribute gets a value variable. Any other attribute gets a raw token
				// pointer, assigned below from the address of the computed expression.
				if (attrType instanceof BasicAttributeType) {
					attrTypename = attrType.getCppTypename();
					this.bufOut.println(indent(indentLevel) + attrTypename
							+ " newValue_" + id + ";");
				} else {
					attrTypename = "Token_" + attrType.getCppTypename() + " *";
					this.bufOut.println(indent(indentLevel) + attrTypename
							+ " newToken_" + id + ";");
				}

				this.bufOut.println(indent(indentLevel++) + "{");

				ExpressionHelper exprHelper = new ExpressionHelper(td
						.getBaseTypeExpression());

				exprHelper.writeFilters(this.fileOut);

				exprHelper.writePlaceReferences(this.bufOut, "",
						indent(indentLevel), false);

				if (attrType instanceof BasicAttributeType) {
					this.bufOut.println(indent(indentLevel) + "newValue_" + id
							+ " = (" + attrTypename + ")("
							+ exprHelper.getRateComputation() + ");");
				} else {
					this.bufOut.println(indent(indentLevel) + "newToken_" + id
							+ " = (" + attrTypename + ")&("
							+ exprHelper.getRateComputation() + ");");
				}

				this.bufOut.println(indent(--indentLevel) + "}");

				// Post-increment: the current id is recorded and the next assignment uses id+1.
				tokenIds.add(new Integer(id++));
			}
		}

		int tokenNumber = 0;
		assignIt = assignments.iterateChildren();

		while (assignIt.hasNext()) {
			TokenAttributeAssignment taa = (TokenAttributeAssignment) assignIt
					.next();

			DataType attrType = ((RecordTokentype) tokentype)
					.findAttributeByName(taa.getAttributeName()).getType();

			TokenDescription td = taa.getTokenDescription();

			this.bufOut.print(indent(indentLevel) + tokenname + "->set_"
					+ taa.getAttributeName() + "(");

			// Only a basic description on a basic attribute passes a value. Every other case
			// passes a dereferenced newToken_ variable, which covers both raw pointers and nested
			// record tokens.
			if (td.isBasicTokentype() && attrType instanceof BasicAttributeType) {
				this.bufOut.print("newValue_" + tokenIds.get(tokenNumber));
				tokenNumber++;
			} else {
				this.bufOut.print("*newToken_" + tokenIds.get(tokenNumber));
				tokenNumber++;
			}

			this.bufOut.println(");");
		}

		return id;
	}

	/**
	 * Reuses the input variable token_<name> directly: attribute assignments modify that token,
	 * which is then added to the output place. The place variable is "nona" plus the 1-based arc
	 * index, so arc 0 becomes nona1_Place.
	 */
	private void writeTransferToken(OutputInscription outputInscr,
			TransferToken transfer, int outArcIdx, int indentLevel) {

		TokenAttributeAssignmentList assignments = transfer.getAssignList();
		Tokentype tokentype = outputInscr.outputArc().getPlace().getTokentype();

		this.bufOut.println("\n" + indent(indentLevel)
				+ "// Transfering Token: " + outputInscr.getRawInscription());

		this.bufOut.println(indent(indentLevel++) + "{");

		writeAttributeAssignments(assignments, tokentype, "token_"
				+ transfer.getTokenName(), 0, indentLevel);

		this.bufOut.println(indent(indentLevel) + "nona" + (outArcIdx + 1)
				+ "_Place.addToken(token_" + transfer.getTokenName() + ");");

		this.bufOut.println(indent(--indentLevel) + "}");
	}

	private void writeCopyToken(OutputInscription outputInscr, CopyToken copy,
			int outArcIdx, int indentLevel) {

		Tokentype tokentype = outputInscr.outputArc().getPlace().getTokentype();
		TokenAttributeAssignmentList assignments = copy.getAssignList();

		this.bufOut.println("\n" + indent(indentLevel) + "// Copying Token: "
				+ outputInscr.getRawInscription());

		this.bufOut.println(indent(indentLevel++) + "{");

		// Copy-constructs from the dereferenced input token, so the assignments below change only
		// the copy. Because "copy" lives inside its own braces, several copying outputs do not
		// clash.
		this.bufOut.println(indent(indentLevel) + "SMARTPTR(Token_"
				+ tokentype.getName() + ") " + "copy = NEW_MACRO(Token_"
				+ tokentype.getName() + ", Token_" + tokentype.getName()
				+ "(*(token_" + copy.getTokenName() + ")" + "));");

		writeAttributeAssignments(assignments, tokentype, "copy", 0,
				indentLevel);

		this.bufOut.println(indent(indentLevel) + "nona" + (outArcIdx + 1)
				+ "_Place.addToken(copy);");

		this.bufOut.println(indent(--indentLevel) + "}");
	}

	private void writeNewToken(OutputInscription outputInscr,
			NewToken newToken, int outArcIdx, int indentLevel) {

		Tokentype tokentype = outputInscr.outputArc().getPlace().getTokentype();
		TokenDescription td = newToken.getTokenDescription();

		this.bufOut.println("\n" + indent(indentLevel)
				+ "// Generate Token: " + td);

		this.bufOut.println(indent(indentLevel++) + "{");

		// Starting at id 0 makes the outermost token newToken_0, which is the one added to the
		// place. Nested tokens receive ids from 1 up.
		writeNewTokenCode(td, tokentype, "newToken_", 0, indentLevel);

		this.bufOut.println(indent(indentLevel) + "nona" + (outArcIdx + 1)
				+ "_Place.addToken(newToken_0);");

		this.bufOut.println(indent(--indentLevel) + "}");
	}

	private void writeExtractToken(OutputInscription outputInscr,
			ExtractToken extractToken, int outArcIdx, int indentLevel) {

		Tokentype tokentype = outputInscr.outputArc().getPlace().getTokentype();
		TokenRef tokenRef = extractToken.getTokenRef();

		this.bufOut.println("\n" + indent(indentLevel)
				+ "// Extracting Token attribute: "
				+ outputInscr.getRawInscription());

		this.bufOut.println(indent(indentLevel++) + "{");

		// The new token is constructed from the C++ form of the token reference, and no attribute
		// assignments are applied.
		this.bufOut.println(indent(indentLevel) + "SMARTPTR(Token_"
				+ tokentype.getName() + ") " + "copy = NEW_MACRO(Token_"
				+ tokentype.getName() + ", Token_" + tokentype.getName() + "("
				+ tokenRef.toCppString() + "));");

		this.bufOut.println(indent(indentLevel) + "nona" + (outArcIdx + 1)
				+ "_Place.addToken(copy);");

		this.bufOut.println(indent(--indentLevel) + "}");
	}

	@Override
	public String rawRevision() {
		return "$Rev: 10400 $"; 
	}

}
