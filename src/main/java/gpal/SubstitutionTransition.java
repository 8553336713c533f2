/*
 * Models a transition that holds a list of replications, or subnets. The XML constructor pairs
 * each nested net element with a moduleInstance element just before it, and toXML writes those
 * pairs back in the same order. prepare, check, inline, fixEntityIds, copying and id lookup all go
 * to each replication in list order.
 */
package gpal;

import gpal.errors.NetError;
import gpal.modules.InlinedImplementation;
import gpal.modules.ModuleInstance;
import gpal.util.XmlHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A transition that stands for one or more replications of a subnet. In XML each
 * replication is a nested <code>&lt;net&gt;</code>; an inlined module instance's is
 * preceded by the <code>&lt;moduleInstance&gt;</code> with its values.
 */
public class SubstitutionTransition extends AbstractTransition {
	private List<Replication> replications = new ArrayList<Replication>();

	public SubstitutionTransition(Net parent, String name) {
		this.parentNet = parent;
		this.name = name;
	}

	public SubstitutionTransition(Net parent, Element elem) {
		this.parentNet = parent;
		loadCommon(elem);
		// idx counts only net children, so replications are numbered 0, 1, 2 in file order
		// whatever elements lie between them.
		int idx = 0;
		ModuleInstance inst = null;
		for(Element child : XmlHelper.getElements(elem)) {
			// inst holds the latest moduleInstance until a net uses it; a second one before any
			// net replaces the first.
			if(child.getNodeName().equals("moduleInstance")) {
				inst = new ModuleInstance(child);
				inst.setParentNet(parent);
			} else if(child.getNodeName().equals("net")) {
				addReplication(inst == null ? new Replication(this, child, idx++)
						: new InlinedImplementation(inst, this, child, idx++));
				// Reset so that a following net with no moduleInstance of its own becomes a plain
				// Replication, e.g. moduleInstance, net, net gives an InlinedImplementation at
				// index 0 and a Replication at index 1.
				inst = null;
			}
		}
	}

	public void addReplication(Replication repl) {
		replications.add(repl);
	}

	public Iterator<Replication> iterateReplications() {
		return replications.iterator();
	}

	@Override
	public void prepare() {
		for(Replication r : replications) r.prepare();
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		for(Replication r : replications) errors.addAll(r.check());
		return errors;
	}

	/** Replaces the module instances in the replications by substitution transitions. */
	public void inline() {
		for(Replication r : replications) r.inline();
	}

	public void fixEntityIds() {
		for(Replication r : replications) r.fixEntityIds();
	}

	@Override
	public Entity findEntityById(String id) {
		Entity e = super.findEntityById(id);
		// The transition's own lookup runs first, then replications in order until one finds the
		// id.
		for(int i = 0; e == null && i < replications.size(); i++)
			e = replications.get(i).findEntityById(id);
		return e;
	}

	public Transition getCopy(Net net) {
		SubstitutionTransition copy = copyCommon(new SubstitutionTransition(net, name), net);
		// Each replication is copied with the new transition as its owner.
		for(Replication r : replications) copy.addReplication(r.getCopy(copy));
		return copy;
	}

	protected String getXmlTag() {
		return "substitutionTransition";
	}

	@Override
	public Element toXML(Document doc) {
		Element elem = super.toXML(doc);
		for(Replication r : replications) {
			// The instance element is written just before its net, the order the XML constructor
			// needs to pair them again.
			if(r instanceof InlinedImplementation) {
				// the instance keeps its values; its id is this transition's
				Element inst = Net.instanceToXML(doc, ((InlinedImplementation)r).getInstance());
				inst.removeAttribute("id");
				elem.appendChild(inst);
			}
			elem.appendChild(r.toNetElement(doc));
		}
		return elem;
	}
}
