package org.seltetec.adaptor.display.inspectorgui;

import javax.swing.JFrame;

import org.seltetec.dataobjects.SimpleDataObject;

/**
 * The inspector window under the name the hospital tool uses: a thin class over
 * org.seltetec.util.inspector.Inspector that names the window after the inspected attribute.
 */
public class Inspector extends org.seltetec.util.inspector.Inspector {
	private String name;

	public Inspector(SimpleDataObject[] objects, String name) {
		super(objects);
		this.name = name;
	}

	/**
	 * Opens the window on the objects.
	 */
	public JFrame show() {
		JFrame frame = openTree();
		if (name != null) {
			frame.setTitle(frame.getTitle() + " - " + name);
		}
		return frame;
	}
}
