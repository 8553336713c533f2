/*
 * Checks that the Inspector window and DataObjectTreeNode show nested data objects as a tree with
 * labelled nodes. The window test builds a patient whose visits attribute holds a visit and a
 * collection and opens the window on the Swing event thread. It then finds the first JTree in the
 * frame and flattens its model depth-first into labels. The second test builds the tree nodes
 * directly to check a null collection element.
 */
package org.seltetec.util.inspector;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.seltetec.adaptor.display.inspectorgui.Inspector;
import org.seltetec.dataobjects.CollectionDataObject;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;

class InspectorTest {

	/**
	 * Depth-first search returning the first JTree found, or null if the component tree holds
	 * none.
	 */
	private static JTree findTree(Component c) {
		if (c instanceof JTree) {
			return (JTree) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JTree t = findTree(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Pre-order walk: a node's label, then its children in index order.
	 */
	private static void labels(TreeModel m, Object node, List<String> out) {
		out.add(node.toString());
		for (int i = 0; i < m.getChildCount(node); i++) {
			labels(m, m.getChild(node, i), out);
		}
	}

	@Test
	void windowShowsTheObjectTree() throws Exception {
		SimpleDataObject visit = new SimpleDataObject("Visit");
		visit.addAttributeValue("ward", "A1", SDOType.STRING);
		CollectionDataObject tags = new CollectionDataObject("Tags");
		tags.addElement("x");
		tags.addElement(visit);
		SimpleDataObject patient = new SimpleDataObject("Patient");
		patient.addAttributeValue("age", 42, SDOType.INT32);
		patient.addAttributeValue("visits", new DataObject[] { visit, tags }, new SDOType("Visit"));

		JFrame[] frame = new JFrame[1];
		// Created and shown through invokeAndWait so Swing is used on its event thread; the
		// one-element array carries the frame out of the lambda.
		SwingUtilities.invokeAndWait(() -> frame[0] = new Inspector(new SimpleDataObject[] { patient }, "payload").show());
		try {
			assertTrue(frame[0].isShowing());
			assertTrue(frame[0].getTitle().endsWith("SimpleDataObject[] - payload"), frame[0].getTitle());
			List<String> out = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				TreeModel m = findTree(frame[0].getContentPane()).getModel();
				labels(m, m.getRoot(), out);
			});
			// The same visit appears twice, directly and inside Tags, and is expanded in full both
			// times; a string in a collection shows its Java class name, while attributes show
			// their SDOType name.
			assertEquals(List.of("DataObject[]", "a Patient", "age : Int32 = 42", "visits : Visit[]", "visits [0] : Visit",
					"ward : String = 'A1'", "visits [1] : Tags", "[0] : java.lang.String = 'x'", "[1] : Visit",
					"ward : String = 'A1'"), out);
		} finally {
			// Disposing in finally closes the window even when an assertion fails.
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	@Test
	void aNullElementOfACollectionShowsAsNull() throws Exception {
		CollectionDataObject tags = new CollectionDataObject("Tags");
		tags.addElement(null);
		SimpleDataObject patient = new SimpleDataObject("Patient");
		patient.addAttributeValue("tags", new DataObject[] { tags }, new SDOType("Tags"));
		DataObjectTreeNode root = new DataObjectTreeNode(patient);
		assertEquals(1, root.getChildCount());
		// The root's only child is the tags attribute, and that node's first child is the array
		// element.
		TreeNode tagsNode = root.getChildAt(0).getChildAt(0);
		assertEquals("tags [0] : Tags", tagsNode.toString());
		// The null element becomes a node labelled null rather than causing a failure.
		assertEquals("null", tagsNode.getChildAt(0).toString());
	}
}
