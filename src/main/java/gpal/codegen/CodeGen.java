package gpal.codegen;

import gpal.AbstractTransition;
import gpal.Net;
import gpal.Replication;
import gpal.SCPNet;
import gpal.SubstitutionTransition;
import gpal.Transition;
import gpal.errors.NetError;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

/**
 * Generates the C++ sources of a net for the simulator runtime: Token_&lt;T&gt;.h/.cpp for each
 * record tokentype and, for each transition, Transition_&lt;classname&gt;.cpp with its moveTokens
 * method. Usage: <code>CodeGen netfile outdir [clustermode]</code>, clustermode being true or
 * false (the default).
 */
public class CodeGen {

	private final SCPNet net;

	private final File outputDir;

	private final boolean clustermode;

	private final PrintStream out;

	private final PrintStream err;

	public CodeGen(SCPNet net, File outputDir, boolean clustermode, PrintStream out, PrintStream err) {
		this.net = net;
		this.outputDir = outputDir;
		this.clustermode = clustermode;
		this.out = out;
		this.err = err;
	}

	public SCPNet getNet() {
		return net;
	}

	public File getOutputDir() {
		return outputDir;
	}

	/** Whether the code is for a simulation spread over a cluster. */
	public boolean clustermode() {
		return clustermode;
	}

	/** Creates (or overwrites) a file in the output folder. */
	public PrintWriter createFile(String name) {
		File file = new File(outputDir, name);
		try {
			return new PrintWriter(file, StandardCharsets.UTF_8);
		} catch(IOException e) {
			throw new UncheckedIOException("Cannot create " + file, e);
		}
	}

	/**
	 * Prepares and checks the net and, if it has no errors, inlines it and writes the files.
	 *
	 * @return the net's errors, written to the error stream; empty if the files were written
	 */
	public List<NetError> generate() {
		net.prepare();
		List<NetError> errors = net.check();
		if(!errors.isEmpty()) {
			for(NetError e : errors)
				err.println(e);
			return errors;
		}
		// the runtime has no modules: each instance becomes a substitution transition
		net.inline();
		outputDir.mkdirs();
		out.println("Generating code for " + net + " into " + outputDir);
		new TokentypeGenerator(this, out, err).run();
		out.println("- creating transitions:");
		generateTransitions(net);
		return errors;
	}

	/** The transitions of the net and, for substitution transitions, of their replications. */
	private void generateTransitions(Net n) {
		Iterator<Transition> it = n.iterateTransitions();
		while(it.hasNext()) {
			Transition t = it.next();
			if(t instanceof SubstitutionTransition) {
				Iterator<Replication> repls = ((SubstitutionTransition)t).iterateReplications();
				while(repls.hasNext())
					generateTransitions(repls.next());
				continue;
			}
			AbstractTransition at = (AbstractTransition)t;
			out.println("  - " + at.getClassname());
			PrintWriter file = createFile("Transition_" + at.getClassname() + ".cpp");
			new MoveTokensGenerator(this, at, clustermode, file, out, err).run();
			file.close();
		}
	}

	public static void main(String[] args) {
		if(args.length < 2 || args.length > 3) {
			System.err.println("Usage: CodeGen netfile outdir [clustermode: true|false]");
			System.exit(2);
		}
		SCPNet net = new SCPNet(new File(args[0]), true);
		CodeGen codeGen = new CodeGen(net, new File(args[1]), args.length > 2 && Boolean.parseBoolean(args[2]),
				System.out, System.err);
		if(!codeGen.generate().isEmpty())
			System.exit(1);
	}
}
