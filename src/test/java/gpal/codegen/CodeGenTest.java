/*
 * Runs the C++ code generator on a net and checks the generated files by the text they contain.
 * generate calls CodeGen.main with the net file, an output folder under the temp directory and a
 * cluster flag, and the tests read the Token_ and Transition_ files back. The broken net goes to a
 * CodeGen object directly, to see that errors are printed and stop all output.
 */
package gpal.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gpal.SCPNet;
import gpal.errors.NetError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodeGenTest {
	@TempDir
	File tmp;

	static File resource(String name) throws Exception {
		return new File(CodeGenTest.class.getResource("/gpal/" + name).toURI());
	}

	/** Generates codegen-net.xml into tmp/dir through the start and returns that folder. */
	File generate(String dir, String... flag) throws Exception {
		File out = new File(tmp, dir);
		// main takes the net file, the output folder and the flag as text; with no flag given,
		// "false" is passed.
		String[] args = {resource("codegen-net.xml").getPath(), out.getPath(), flag.length > 0 ? flag[0] : "false"};
		CodeGen.main(args);
		return out;
	}

	static String read(File dir, String name) throws Exception {
		return Files.readString(new File(dir, name).toPath());
	}

	static void assertHas(String text, String... parts) {
		// A missing piece fails with the whole generated text in the message, to show what came
		// out instead.
		for(String part : parts)
			assertTrue(text.contains(part), () -> "missing: " + part + "\n" + text);
	}

	@Test
	void netGivesTokenClassesAndMoveTokens() throws Exception {
		File out = generate("out");
		// The token class includes the header of the record type it holds. It gets a getter per
		// attribute: long, double and bool by value, and string, DateTime and record values as
		// const references. It also gets setters.
		assertHas(read(out, "Token_Job.h"), "#include \"Token_Person.h\"", "class Token_Job : public Token {",
			"\tlong get_n() const;", "\tvoid set_r(double r);", "\tbool get_b() const;",
			"\tstring const& get_s() const;", "\tDateTime const& get_d() const;",
			"\tToken_Person const& get_owner() const;", "\tToken_Person owner;");
		// Without the cluster flag no serialisation code is generated.
		assertFalse(read(out, "Token_Job.h").contains("serialize"));
		String cpp = read(out, "Token_Job.cpp");
		// The constructor list starts attributes at 0, 0.0, false and an empty string, and the
		// record value at its default constructor. The DateTime is assigned in the body.
		assertHas(cpp, "\tn (0),\n\tr (0.0),\n\tb (false),\n\ts (\"\"),\n\towner ()\n{\n\t\td = DateTime();",
			"ref->attributename = \"owner\";", "if (strcmp(attributename, \"owner\") == 0)",
			"(*MainClass::getLog()->getTokenLog())<<\"set : Job.n to \"<<n<<endl;");
		assertTrue(new File(out, "Token_Person.cpp").isFile());

		String trans = read(out, "Transition_work_t1.cpp");
		// the filter of "#jobs{n > 1}" comes before the method that uses it
		assertTrue(trans.indexOf("static bool filter_") < trans.indexOf("void Transition_work_t1::moveTokens(TokenList &binding)\n{"));
		assertHas(trans, "SMARTPTR(Token_Job) token = UPCAST_MACRO(Token_Job)(t);\n\treturn token->get_n() > 1",
			"\tSMARTPTR(Token_Job) token_x = UPCAST_MACRO(Token_Job)(*binding_it ++);\n\tx_Place.removeToken(token_x);",
			"// Handle token 2 of 2", "\t\tc_Place.removeToken(token_c);", "\t\t\tnona5_Place.addToken(token_c);",
			// transfer x(n=x.n + #jobs{n > 1}; s="ok")
			"Place *place1 = MainClass::getPlace(\"jobs\");",
			"newValue_0 = (long)(token_x->get_n() + place1->countTokens(filter_",
			"newValue_1 = (string)(\"ok\");", "token_x->set_n(newValue_0);", "nona1_Place.addToken(token_x);",
			// copy x
			"copy = NEW_MACRO(Token_Job, Token_Job(*(token_x)));", "nona2_Place.addToken(copy);",
			// new({d=...; owner={name="o"}})
			"newValue_1 = (DateTime)(DateTime(\"12:00:00@01/02/2003\"));",
			"SMARTPTR(Token_Person) newToken_2 = NEW_MACRO(Token_Person, Token_Person());",
			"newToken_0->set_owner(*newToken_2);", "nona3_Place.addToken(newToken_0);",
			// extract x.owner
			"NEW_MACRO(Token_Person, Token_Person(token_x->get_owner()));", "nona4_Place.addToken(copy);");
		// Splitting on a text yields one more part than matches, so nona5 gets two addToken calls
		// and nona1 one.
		assertEquals(2, trans.split("nona5_Place.addToken").length - 1);
		assertEquals(1, trans.split("nona1_Place.addToken").length - 1);
	}

	@Test
	void clusterModeAddsSerialisationTimeAndSimLog() throws Exception {
		File out = generate("cluster", "true");
		// With the flag true, tokens declare serialize and a virtual copyToken.
		assertHas(read(out, "Token_Job.h"), "\tchar *serialize (char *buffer) const;", "\tvirtual SMARTPTR(Token) copyToken ();");
		assertHas(read(out, "Token_Job.cpp"), "len += serialVarLength<const string&> (s);",
			"buffer = serializeVar<const DateTime&> (buffer, d);", "buffer = owner.unserialize(buffer);",
			"(*MainClass::getLog()->getLog(Logging::Sim))<<\"set : Job.n");
		assertHas(read(out, "Transition_work_t1.cpp"),
			"void Transition_work_t1::moveTokens(TokenList &binding, const DateTime &time)");
	}

	@Test
	void moduleInstanceTransitionsGetTheInstanceValues() throws Exception {
		// The module instance's transitions get the scale_ prefix. The single file uses the
		// instance's value 3 in the multiplication.
		File[] scale = generate("out").listFiles((dir, name) -> name.startsWith("Transition_scale_"));
		assertEquals(1, scale.length);
		assertHas(Files.readString(scale[0].toPath()), "newValue_0 = (long)(token_w->get_n() * 3);");
	}

	@Test
	void netWithErrorsGeneratesNothing() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		File out = new File(tmp, "none");
		// Both output streams are captured. The first error must be printed to the error stream,
		// and the output folder must never be created.
		CodeGen codeGen = new CodeGen(new SCPNet(resource("broken-net.xml"), true), out, false,
			new PrintStream(new ByteArrayOutputStream()), new PrintStream(err, true));
		List<NetError> errors = codeGen.generate();
		assertFalse(errors.isEmpty());
		assertHas(err.toString(), errors.get(0).toString());
		assertFalse(out.exists());
	}
}
