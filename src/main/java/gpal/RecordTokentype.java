/*
 * Models a record tokentype as an ordered list of named attributes, built either by name plus
 * addAttribute calls or from a recordTokentype element. prepare passes to each attribute, check
 * reports bad and repeated attribute names along with each attribute's own errors, and toXML
 * writes the attributes back as name and type pairs. As a Tokentype for generated code, its C++
 * type name is its own name and its SQL type is SQL_C_LONG.
 */
package gpal;

import gpal.errors.DuplicateNameError;
import gpal.errors.InvalidNameError;
import gpal.errors.NetError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A tokentype made of named attributes.
 */
public class RecordTokentype extends NestedNamedEntity implements Tokentype {
	private List<Attribute> attributes = new ArrayList<Attribute>();

	public RecordTokentype(String name) {
		this.name = name;
	}

	/** Reads <code>&lt;recordTokentype id&gt;</code> with label and attribute children. */
	public RecordTokentype(Element elem) {
		loadCommon(elem);
		// Only children named "attribute" become attributes here; the type is kept as a
		// DummyAttributeType holding the type name written in the file.
		for(Element child : gpal.util.XmlHelper.getElements(elem)) {
			if(child.getNodeName().equals("attribute"))
				addAttribute(new Attribute(this, child.getAttribute("name"),
						new DummyAttributeType(child.getAttribute("type"))));
		}
	}

	public void addAttribute(Attribute attr) {
		attributes.add(attr);
	}

	public Iterator<Attribute> iterateAttributes() {
		return attributes.iterator();
	}

	/**
	 * Linear search by exact name; with repeated names the earliest attribute wins, and null means
	 * no match.
	 */
	public Attribute findAttributeByName(String attrName) {
		for(Attribute a : attributes) {
			if(a.getName().equals(attrName)) return a;
		}
		return null;
	}

	/** The record tokentypes that attributes of this one hold, each once. */
	public RecordTokentype[] getReferencedRecordTokentypes() {
		// Only TokentypeAttributeType attributes count, and contains keeps first-seen order
		// without repeats, e.g. a:Foo, b:Bar, c:Foo gives [Foo, Bar].
		List<RecordTokentype> list = new ArrayList<RecordTokentype>();
		for(Attribute a : attributes) {
			if(a.getType() instanceof TokentypeAttributeType) {
				RecordTokentype rtt = ((TokentypeAttributeType)a.getType()).getTokentype();
				if(!list.contains(rtt)) list.add(rtt);
			}
		}
		return list.toArray(new RecordTokentype[list.size()]);
	}

	public String getCppTypename() {
		return getName();
	}

	public String getDefaultConstructor() {
		return "()";
	}

	public String getSqlType() {
		return "SQL_C_LONG";
	}

	@Override
	public void prepare() {
		for(Attribute a : attributes) a.prepare();
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		Map<String, Attribute> seen = new HashMap<String, Attribute>();
		// The first attribute with a name goes into seen, and each later one with that name gets a
		// DuplicateNameError naming the first; invalid names never enter seen, so they raise no
		// duplicate errors.
		for(Attribute a : attributes) {
			if(!isValidName(a.getName()))
				errors.add(new InvalidNameError(this, a, a.getName()));
			else if(seen.containsKey(a.getName()))
				errors.add(new DuplicateNameError(this, a, seen.get(a.getName())));
			else
				seen.put(a.getName(), a);
			// Each attribute's own errors are added whatever its name check found.
			errors.addAll(a.check());
		}
		return errors;
	}

	@Override
	public String getDisplayTitle() {
		return "Tokentype \"" + getName() + "\"";
	}

	public Element toXML(Document doc) {
		Element elem = createElement(doc, "recordTokentype");
		for(Attribute a : attributes) {
			Element ae = doc.createElement("attribute");
			ae.setAttribute("name", a.getName());
			ae.setAttribute("type", a.getType().getName());
			elem.appendChild(ae);
		}
		return elem;
	}
}
