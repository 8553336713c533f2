package gpal.codegen;

import gpal.SCPNet;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The base of the C++ generators: the net being generated, logging and the files in the
 * output folder.
 */
public abstract class AbstractGenerator {

	protected CodeGen codeGen;

	protected SCPNet net;

	protected PrintStream out;

	protected PrintStream err;

	public AbstractGenerator(CodeGen codeGen, PrintStream out, PrintStream err) {
		this.codeGen = codeGen;
		this.net = codeGen.getNet();
		this.out = out;
		this.err = err;
	}

	/** Writes one line to the log stream. */
	protected void log(String msg) {
		out.println(msg);
	}

	/** Creates (or overwrites) a file in the output folder. */
	protected PrintWriter createFile(String name) {
		return codeGen.createFile(name);
	}

	/** The revision number from rawRevision(), e.g. "10400" from "$Rev: 10400 $". */
	public String revision() {
		return rawRevision().replaceAll("^\\$Rev:\\s*|\\s*\\$$", "");
	}

	/** The raw version control keyword of the generator, "$Rev: n $". */
	public abstract String rawRevision();

	/** n tabs. */
	protected String indent(int n) {
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < n; i++)
			buf.append('\t');
		return buf.toString();
	}

	public abstract void run();
}
