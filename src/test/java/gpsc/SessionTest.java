/*
 * Drives the scripting entry point Main.run end to end. Each test copies or writes its input files
 * into a fresh temporary directory and runs a JavaScript program whose session object builds,
 * checks, loads or exports nets. Any exported XML is then read back as an SCPNet so its structure
 * can be asserted. The run helper writes the script to script.js in that directory and passes a
 * DataHandler whose initDocument override keeps the document the script loads. assertPositioned
 * walks a net, and recursively every replication under its substitution transitions, to require a
 * position on each placeable entity.
 */
package gpsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gpal.AbstractEntity;
import gpal.Entity;
import gpal.ImmediateTransition;
import gpal.Net;
import gpal.ParameterValueContainer;
import gpal.RecordTokentype;
import gpal.Replication;
import gpal.SCPNet;
import gpal.SubstitutionTransition;
import gpal.TimedTransition;
import gpal.Transition;
import gpsc.data.DataHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class SessionTest {
	/**
	 * JUnit makes a new empty directory for each test and hands it to Main.run as the base; the
	 * scripts then name files such as net.xml or sample-export.xml relative to it.
	 */
	@TempDir
	File base;
	/**
	 * Set only by the DataHandler in run when a script initializes a warehouse, so it stays null
	 * after runs that never do.
	 */
	Document warehouse;

	/**
	 * Files.copy throws if the target exists, so each name can be copied once per test; a missing
	 * resource makes getResource return null and fails at toURI.
	 */
	File copy(String resource, String name) throws Exception {
		File file = new File(base, name);
		file.getParentFile().mkdirs();
		Files.copy(new File(getClass().getResource(resource).toURI()).toPath(), file.toPath());
		return file;
	}

	/**
	 * Overwrites script.js on each call; the tests compare the returned object with the value of
	 * the script's final expression.
	 */
	Object run(String script) throws Exception {
		File file = new File(base, "script.js");
		Files.writeString(file.toPath(), script);
		return Main.run(base, file, new DataHandler() {
			@Override
			public void initDocument(Document doc) {
				warehouse = doc;
			}
		});
	}

	static void assertPositioned(Net net) {
		// The entity's toString is the failure message, so a failure names the entity that has no
		// position.
		for(Entity e : net.getPlaceableEntities()) assertTrue(((AbstractEntity)e).hasPos(), e.toString());
		Iterator<Transition> it = net.iterateTransitions();
		while(it.hasNext()) {
			Transition t = it.next();
			// Only substitution transitions carry replications; each replication is passed back in
			// as a Net, so nesting of any depth is covered.
			if(!(t instanceof SubstitutionTransition)) continue;
			Iterator<Replication> repls = ((SubstitutionTransition)t).iterateReplications();
			while(repls.hasNext()) assertPositioned(repls.next());
		}
	}

	@Test
	void sampleScriptBuildsChecksAndExportsANet() throws Exception {
		copy("/gpsc/server.xml", "server.xml");
		// Uses the bundled sample.js directly with a plain DataHandler, so warehouse is never set;
		// the script must leave sample-export.xml in base.
		Main.run(base, new File(getClass().getResource("/gpsc/sample.js").toURI()), new DataHandler());
		SCPNet net = new SCPNet(new File(base, "sample-export.xml"), true);
		net.prepare();
		// An empty list from check means the reloaded net reports no errors at all.
		assertEquals(List.of(), net.check());
		ParameterValueContainer srv =
			((SubstitutionTransition)net.findTransitionByName("srv")).iterateReplications().next().getValues();
		// The raw value is compared as the text "3.0", so a rate written as "3" would fail here.
		assertEquals("3.0", srv.get(srv.getParameter("rate")).getRawValue());
		RecordTokentype job = net.findTokentypeByName("Job");
		assertEquals("string", job.findAttributeByName("name").getType().getName());
		assertEquals(job, net.findPlaceByName("queue").getTokentype());
		assertInstanceOf(ImmediateTransition.class, net.findTransitionByName("start"));
		assertInstanceOf(TimedTransition.class, net.findTransitionByName("finish"));
		assertInstanceOf(SubstitutionTransition.class, net.findTransitionByName("clock"));
		assertEquals("10", net.findDefinitionByName("limit").getExpression().getRawInscription());
		assertEquals("#done", net.findMeasureByName("served").getExpression().getRawInscription());
		assertPositioned(net);
	}

	@Test
	void loadedNetIsExportedWithItsModuleInstanceInlined() throws Exception {
		copy("/gpal/net.xml", "net.xml");
		// The last expression is r only if exportNet returns true, and 'export failed' otherwise,
		// so assertNull proves both the export and a null result from selectModuleImplementation.
		Object selected = run("var net = session.createNet('net.xml');\n"
				+ "session.checkNet(net);\n"
				+ "var r = session.selectModuleImplementation(net.findModuleInstanceByName('srv'), 'none');\n"
				+ "session.exportNet(net, 'inlined.xml') ? r : 'export failed';");
		assertNull(selected);
		SCPNet net = new SCPNet(new File(base, "inlined.xml"), true);
		net.prepare();
		// After export the name srv no longer finds a module instance; its content is the first
		// replication of the substitution transition srv, with the timed transition serve inside.
		assertNull(net.findModuleInstanceByName("srv"));
		Replication impl = ((SubstitutionTransition)net.findTransitionByName("srv")).iterateReplications().next();
		assertInstanceOf(TimedTransition.class, impl.findTransitionByName("serve"));
		assertPositioned(net);
	}

	@Test
	void checkNetReportsABadInscription() throws Exception {
		// The input arc's inscription "2'" is expected to be rejected; the script joins the error
		// count and the first error with a space, so one error yields a string starting with "1 ".
		Object message = run("var net = session.createNet();\n"
				+ "var p = session.addPlace(net, 'p', 'int', null, null, null, null);\n"
				+ "var t = session.addTimedTransition(net, 't', 'Exp(1)');\n"
				+ "session.addInputArc(net, p, t, \"2'\");\n"
				+ "var errors = session.checkNet(net);\n"
				+ "errors.length + ' ' + errors[0];");
		assertTrue(message.toString().startsWith("1 "), message.toString());
		assertTrue(message.toString().contains("Error in inscription"), message.toString());
	}

	@Test
	void warehouseIsReadFromTables() throws Exception {
		// The script passes only w.xml, but the file must sit in the Tables subdirectory of base
		// to be found.
		Files.createDirectories(new File(base, "Tables").toPath());
		Files.writeString(new File(base, "Tables/w.xml").toPath(), "<warehouse/>");
		// The first call finds Tables/w.xml and gives true, the second names no existing file and
		// gives false, and the two join into "true false".
		assertEquals("true false", run("session.initializeWarehouse('w.xml') + ' '"
				+ " + session.initializeWarehouse('missing.xml');"));
		// The document kept by initDocument is the parsed w.xml, whose root element is warehouse.
		assertEquals("warehouse", warehouse.getDocumentElement().getNodeName());
	}

	@Test
	void throwExceptionEndsTheScript() throws Exception {
		// The thrown GPSCException stops the script, so 'not reached' never becomes a result; its
		// message prefixes the script's text with "JAVASCRIPT ERROR: ".
		GPSCException e = assertThrows(GPSCException.class,
				() -> run("session.throwException('stop'); 'not reached';"));
		assertEquals("JAVASCRIPT ERROR: stop", e.getMessage());
	}
}
