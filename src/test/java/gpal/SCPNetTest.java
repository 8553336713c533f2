/*
 * Tests SCPNet on XML net files. It covers loading, prepare and check, lookups of token types,
 * places, transitions and module instances, and saving through XmlHelper and reloading. It also
 * covers inlining module instances and the error kinds check reports for broken nets. Every test
 * calls prepare before check or any lookup, and saving then reloading must give the same XML.
 */
package gpal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gpal.errors.DuplicateNameError;
import gpal.errors.InvalidPinNameError;
import gpal.errors.MissingParameterDefaultValue;
import gpal.errors.ModuleNotFoundError;
import gpal.errors.NotAnInputPortError;
import gpal.errors.OrphanModulePinError;
import gpal.errors.ParameterTypeMismatchError;
import gpal.errors.TooManyInputArcsError;
import gpal.errors.NetError;
import gpal.errors.SyntaxError;
import gpal.errors.UndefinedAttributeError;
import gpal.errors.UndefinedPlacenameError;
import gpal.util.XmlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SCPNetTest {
	@TempDir
	File tmp;

	static File resource(String name) throws URISyntaxException {
		return new File(SCPNetTest.class.getResource("/gpal/" + name).toURI());
	}

	/**
	 * Loads, prepares and checks a net, failing with the error list if check reports anything.
	 */
	static SCPNet loadChecked(File file) {
		SCPNet net = new SCPNet(file, true);
		net.prepare();
		List<NetError> errors = net.check();
		assertTrue(errors.isEmpty(), errors.toString());
		return net;
	}

	File save(SCPNet net, String name) throws Exception {
		File file = new File(tmp, name);
		// The saved file is written in ISO8859-15 and read back from disk by the next load.
		try(Writer out = new OutputStreamWriter(new FileOutputStream(file), "ISO8859-15")) {
			XmlHelper.dumpDocument(net.getXMLDocument(), out);
		}
		return file;
	}

	static String xml(SCPNet net) {
		StringWriter out = new StringWriter();
		XmlHelper.dumpDocument(net.getXMLDocument(), out);
		return out.toString();
	}

	@Test
	void netLoadsChecksAndSavesToTheSameNet() throws Exception {
		SCPNet net = loadChecked(resource("net.xml"));
		RecordTokentype job = net.findTokentypeByName("Job");
		assertTrue(job.findAttributeByName("name").getType().equals(CppBaseType.STRING));
		assertEquals(job, net.findPlaceByName("queue").getTokentype());
		assertInstanceOf(ImmediateTransition.class, net.findTransitionByName("start"));
		assertInstanceOf(TimedTransition.class, net.findTransitionByName("work"));
		SubstitutionTransition sub = (SubstitutionTransition)net.findTransitionByName("sub");
		Replication repl = sub.iterateReplications().next();
		// A place inside the substitution's replication is a slave, and its master is the outer
		// net's place with the same id p2.
		assertEquals(net.findPlaceById("p2"), ((SlavePlaceImpl)repl.findPlaceById("p2")).getMaster());
		assertEquals("simple", net.findModuleInstanceByName("srv").getImplementation().getName());

		// Serialising, saving, reloading and serialising again must give identical XML text, so a
		// save loses and reorders nothing.
		String saved = xml(net);
		SCPNet again = loadChecked(save(net, "saved.xml"));
		assertEquals(saved, xml(again));
	}

	@Test
	void exportedNetHasItsInstancesInlined() throws Exception {
		SCPNet net = loadChecked(resource("net.xml"));
		// After inline the net must still check clean. layout then gives every placeable entity a
		// position before saving, as the loop below asserts.
		net.inline();
		assertTrue(net.check().isEmpty(), net.check().toString());
		net.layout();
		SCPNet again = new SCPNet(save(net, "export.xml"), true);
		again.prepare();
		// After inlining no module instance srv remains. A substitution transition of that name
		// holds it instead, with pin1 mastered by the outer place in.
		assertEquals(null, again.findModuleInstanceByName("srv"));
		SubstitutionTransition srv = (SubstitutionTransition)again.findTransitionByName("srv");
		Replication impl = srv.iterateReplications().next();
		assertEquals(again.findPlaceByName("in"), ((SlavePlaceImpl)impl.findPlaceById("pin1")).getMaster());
		for(Entity e : again.getPlaceableEntities()) assertTrue(((AbstractEntity)e).hasPos(), e.toString());
	}

	/** Checks the net and returns the kinds of errors, asserting that each is reported once. */
	static Set<Class<?>> errorKinds(String file, int count) throws Exception {
		SCPNet net = new SCPNet(resource(file), true);
		net.prepare();
		List<NetError> errors = net.check();
		Set<Class<?>> kinds = new HashSet<Class<?>>();
		for(NetError e : errors) kinds.add(e.getClass());
		// The count check catches one kind reported twice, which the set of kinds alone would
		// hide.
		assertEquals(count, errors.size(), errors.toString());
		return kinds;
	}

	@Test
	void brokenNetReportsExactlyItsErrors() throws Exception {
		assertEquals(Set.of(SyntaxError.class, UndefinedPlacenameError.class,
				UndefinedAttributeError.class, DuplicateNameError.class),
				errorKinds("broken-net.xml", 4));
	}

	@Test
	void moduleInstancesPinsAndParameterValuesAreChecked() throws Exception {
		assertEquals(Set.of(ParameterTypeMismatchError.class, MissingParameterDefaultValue.class,
				ModuleNotFoundError.class, TooManyInputArcsError.class, NotAnInputPortError.class,
				InvalidPinNameError.class, OrphanModulePinError.class),
				errorKinds("module-errors.xml", 7));
	}

	@Test
	void anInstanceOfAModuleWithoutImplementationsKeepsItsModuleWhenSaved() throws Exception {
		File file = new File(tmp, "empty-module.xml");
		// A module without implementations and one instance of it, written to a temp file.
		Files.writeString(file.toPath(), "<net id=\"n0\" netclass=\"SCPN\"><module id=\"m\"><label text=\"Server\"/></module>"
			+ "<moduleInstance id=\"mi\" module=\"Server\"><label text=\"srv\"/></moduleInstance></net>");
		SCPNet net = new SCPNet(file, true);
		net.prepare();
		SCPNet again = new SCPNet(save(net, "saved.xml"), true);
		again.prepare();
		// After saving and reloading, the instance still refers to the module named Server.
		assertEquals(again.findModuleByName("Server"), again.findModuleInstanceByName("srv").getModule());
	}
}
