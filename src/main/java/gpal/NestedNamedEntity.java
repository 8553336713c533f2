package gpal;

import gpal.errors.NetError;
import gpal.util.XmlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named entity inside a net.
 */
public abstract class NestedNamedEntity extends AbstractEntity {
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	protected String name;
	protected Net parentNet;

	public NestedNamedEntity() {
	}

	public NestedNamedEntity(String id, String name) {
		setId(id);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Net getParentNet() {
		return parentNet;
	}

	public void setParentNet(Net parentNet) {
		this.parentNet = parentNet;
	}

	/**
	 * The dotted path of this entity from its root net, e.g. <code>sub[0].p</code>.
	 */
	public String getPath() {
		if(getParentNet() == null)
			return getName();
		String path = getParentNet().getPath();
		return path == null || path.length() == 0 ? getName() : path + "." + getName();
	}

	@Override
	public Net getRootNet() {
		return getParentNet() == null ? null : getParentNet().getRootNet();
	}

	/** Parses what needs parsing and resolves names; run before check. */
	public void prepare() {
	}

	/** Returns the errors of this entity, in a list the caller may add to. */
	public List<NetError> check() {
		return new ArrayList<NetError>();
	}

	public Entity findEntityById(String id) {
		return id != null && id.equals(getId()) ? this : null;
	}

	/**
	 * An identifier (letters, digits, '_', not starting with a digit) that does not
	 * start with "__", which is reserved for generated names.
	 */
	public boolean isValidName(String name) {
		return name != null && NAME.matcher(name).matches() && !name.startsWith("__");
	}

	@Override
	public String getDisplayTitle() {
		return getClass().getSimpleName() + " \"" + getName() + "\"";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[name: " + getName() + "; id: " + getId() + "]";
	}

	/**
	 * Reads id, <code>&lt;label text&gt;</code> and <code>&lt;graphics x y&gt;</code>.
	 */
	protected void loadCommon(Element elem) {
		if(elem.getAttribute("id").length() > 0)
			setId(elem.getAttribute("id"));
		Element label = XmlHelper.getElement(elem, "label");
		if(label != null)
			setName(label.getAttribute("text"));
		setPos(XmlHelper.getElement(elem, "graphics"));
	}

	/**
	 * Creates an element with the id, the label and, if set, the position.
	 */
	protected Element createElement(Document doc, String tag) {
		Element elem = doc.createElement(tag);
		if(getId() != null)
			elem.setAttribute("id", getId());
		Element label = doc.createElement("label");
		label.setAttribute("text", getName() == null ? "" : getName());
		elem.appendChild(label);
		if(hasPos()) {
			Element g = doc.createElement("graphics");
			g.setAttribute("x", String.valueOf(getX()));
			g.setAttribute("y", String.valueOf(getY()));
			elem.appendChild(g);
		}
		return elem;
	}

	/** Sets the attribute unless the value is null. */
	protected static void setAttr(Element elem, String attr, String value) {
		if(value != null)
			elem.setAttribute(attr, value);
	}

	/** The attribute's value, or null when it is absent. */
	protected static String attr(Element elem, String attr) {
		return elem.hasAttribute(attr) ? elem.getAttribute(attr) : null;
	}
}
