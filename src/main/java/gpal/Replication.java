package gpal;

import gpal.modules.Module;

import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model of a replication of a net. This object
 * can be used to generate a clone of the original replicated net.
 */
public class Replication extends Net{
	/**
	 * the substitution transition in whose substitution net
	 * this replication takes place in.
	 */
	protected SubstitutionTransition subTrans;
	private Element element;
	/**
	 * the index starting from 0 of this replication
	 * in the case of a multi replication. For a single
	 * replication this is also 0.
	 */
	private int replIndex;


	/**
	 * Construct a replication out of an XML element.
	 * @param subTrans
	 * @param element
	 */
	public Replication(SubstitutionTransition subTrans,Element element,int _replIndex){
		this.element = element;
		this.subTrans = subTrans;
		this.replIndex = _replIndex;
		setId(SCPNet.getNewId());
	}

	/**
	 * Constructs an empty replication.
	 * @param subTrans
	 */
	public Replication(SubstitutionTransition subTrans){
		// replIndex keeps its default of 0.
		this.element = null;
		this.subTrans = subTrans;
		setId(SCPNet.getNewId());
	}
	/* (non-Javadoc)
	 * @see gpal.ModuleHost#findModuleById(java.lang.String)
	 */
	public Module findModuleById(String id) {throw new UnsupportedOperationException();}

	/* (non-Javadoc)
	 * @see gpal.ModuleHost#findModuleByName(java.lang.String)
	 */
	public Module findModuleByName(String modname) {
		// Lookups go to the net that holds the substitution transition, so subTrans must be set.
		return subTrans.getParentNet().findModuleByName(modname);
	}

	/* (non-Javadoc)
	 * @see gpal.TokentypeHost#findTokentype(java.lang.String)
	 */
	public RecordTokentype findTokentypeByName(String toktypename) {
		return subTrans.getParentNet().findTokentypeByName(toktypename);
	}

	/* (non-Javadoc)
	 * @see gpal.TokentypeHost#findDataTypeByName(java.lang.String)
	 */
	public DataType findDataTypeByName(String datatypename) {
		return subTrans.getParentNet().findDataTypeByName(datatypename);
	}

	/* (non-Javadoc)
	 * @see gpal.Net#getXmlFile()
	 */
	@Override
	public File getXmlFile() {
		return subTrans.getParentNet().getXmlFile();
	}

	/* (non-Javadoc)
	 * @see gpal.Net#prepare()
	 */
	public void prepare() {
		// The XML element is loaded only on the first call and then dropped, so a repeated
		// prepare() does not add the same places and transitions twice.
		if(element != null){
			loadXml(element);
			element = null;
		}
		// Runs after loadXml so that the base preparation sees the loaded content.
		super.prepare();
	}

	/* (non-Javadoc)
	 * @see gpal.Net#getDisplayTitle()
	 */
	public String getDisplayTitle(){
		return "Replication of \"" + subTrans.getName() + "\"";
	}

	/* (non-Javadoc)
	 * @see gpal.Entity#toString()
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Replication[");
		buf.append(super.toString()).append("; ");
		buf.append("substitutionTransition: ");
		buf.append(subTrans.getName());
		buf.append("]");
		return buf.toString();
	}

	/** Adds the correct type of
	 * place for the given XML element object.
	 *
	 * @param elem element
	 */
	protected void addPlace(Element elem){
		String id = elem.getAttribute("id");
		// A place whose id matches a place in the parent net becomes a slave of that master; only
		// the first "graphics" child is passed on.
		Place masterPlace = subTrans.getParentNet().findPlaceById(id);
		if(masterPlace != null)
			addPlace(new SlavePlaceImpl(masterPlace,(Element)elem.getElementsByTagName("graphics").item(0)));
		else
			addPlace(new PlaceImpl(elem));
	}

	/** Puts this net into a "net" element which is added to
	 * the elem element. Especially useful when this replication is contained by a
	 * substitution transition in a net.
	 *
	 * @param elem Element
	 */
	public void addToElement(Element elem){
		Document doc = elem.getOwnerDocument();
		Element netElem = doc.createElement("net");
		elem.appendChild(netElem);
		netElem.setAttribute("id",getId());
		netElem.setAttribute("netclass","SCPN");


		// Children are written in a fixed order: places, transitions, arcs, measures, definitions.
		Iterator<Place> iter = iteratePlaces();
		while(iter.hasNext()){
			Place p = iter.next();
			netElem.appendChild(p.toXML(doc));
		}


		Iterator<Transition> iter1 = iterateTransitions();
		while(iter1.hasNext()){
			Transition t = iter1.next();
			netElem.appendChild(t.toXML(doc));
		}

		Iterator<Arc> iter2 = iterateArcs();
		while(iter2.hasNext()){
			Arc a = iter2.next();
			netElem.appendChild(a.toXML(doc));
		}

		Iterator<Measure> iter3 = iterateMeasures();
		while(iter3.hasNext()){
			Measure m = iter3.next();
			netElem.appendChild(m.toXML(doc));
		}

		Iterator<Definition> iter4 = iterateDefinitions();
		while(iter4.hasNext()){
			Definition def = iter4.next();
			netElem.appendChild(def.toXML(doc));
		}
	}

	/* (non-Javadoc)
	 * @see gpal.Net#getSlavePlaceByName(java.lang.String)
	 */
	public SlavePlaceImpl getSlavePlaceByName(String slavename){
		Iterator<Place> it = iteratePlaces();
		while(it.hasNext()){
			Place p = it.next();
			if((p instanceof SlavePlaceImpl)
					&&(p.getName().equals(slavename)))
				return (SlavePlaceImpl)p;
		}
		// Returns the first slave with this name, or null if there is none.
		return null;
	}
	/* (non-Javadoc)
	 * @see gpal.Net#getCopy()
	 */
	public Replication getCopy(SubstitutionTransition newSubTrans){
		Replication repl = getEmptyCloneShell(newSubTrans);
		// The empty shell starts at index 0, so the index must be carried over to keep getPath()
		// the same.
		repl.replIndex = this.replIndex; //keep the index of this replication
		//places
		Iterator<Place> it = iteratePlaces();
		while(it.hasNext()){
			Place p = it.next();
			Place copy = p.getCopy();
			repl.addPlace(copy);
			if(copy instanceof SlavePlaceImpl){
				//check whether the masterplace is in newSubTrans
				SlavePlaceImpl slave = (SlavePlaceImpl) copy;
				Place oldMaster = slave.getMaster();
				if(oldMaster != null){
					// Rebinds the copied slave to the place with the same id in the new parent
					// net; if none is found, it keeps pointing at the old master.
					Place master = newSubTrans.getParentNet().findPlaceById(oldMaster.getId());
					if(master != null)
						slave.setMaster(master);
				}
			}
		}

		//transitions
		Iterator<Transition> it1 = iterateTransitions();
		while(it1.hasNext()){
			Transition t = it1.next();
			repl.addTransition(t.getCopy(repl));
		}

		//arcs
		Iterator<Arc> it2 = iterateArcs();
		while(it2.hasNext()){
			Arc a = it2.next();
			repl.addArc(a.getCopy(repl));
		}

		//Measures
		Iterator<Measure> it3 = iterateMeasures();
		while(it3.hasNext()){
			Measure m = it3.next();
			repl.addMeasure((Measure)m.getCopy(repl));
		}

		//definitions
		Iterator<Definition> it4 = iterateDefinitions();
		while(it4.hasNext()){
			Definition def = it4.next();
			repl.addDefinition(def.getCopy(repl));
		}

		// Called only after the copy is fully populated.
		newSubTrans.prepare();

		return repl;
	}


	/**
	 * Generates an empty Replication
	 * @param newSubTrans
	 * @return
	 */
	protected Replication getEmptyCloneShell(SubstitutionTransition newSubTrans){
		return new Replication(newSubTrans);
	}
	/* (non-Javadoc)
	 * @see gpal.Net#fixEntityIds()
	 */
	public void fixEntityIds() {
		// Every child gets a fresh id first; the slave pass below must come after this, or slaves
		// would keep ids that differ from their masters.
		Iterator<Entity> it = iterateChildren();
		while(it.hasNext()){
			Entity e = it.next();
			e.setId(SCPNet.getNewId());
		}

		//fix all slavePlaces, that their Ids match up with the master place
		Iterator<Place> it1 = iteratePlaces();
		while(it1.hasNext()){
			Place p =  it1.next();
			if(p instanceof SlavePlaceImpl){
				SlavePlaceImpl slave = (SlavePlaceImpl)p;
				Place master = slave.getMaster();
				if(master != null)
					slave.setId(master.getId());
			}
		}

		Iterator<Transition> it2 = iterateTransitions();
		while(it2.hasNext()){
			Transition t = it2.next();
			if(t instanceof SubstitutionTransition){
				SubstitutionTransition st = (SubstitutionTransition) t;
				// Nested substitution transitions renumber their own replications.
				st.fixEntityIds();
			}
		}
	}
	//***********************VALUEBINDER METHODS (FOR TERMSTRUCTURETREE)*********************************

	/* (non-Javadoc)
	 * @see gpal.Net#getValues()
	 */
	public ParameterValueContainer getValues() {
		return subTrans.getParentNet().getValues();
	}

	/* (non-Javadoc)
	 * @see gpal.Net#getParentValues()
	 */
	public ParameterValueContainer getParentValues() {
		// Goes through getParentNet(), which is the parent net of subTrans.
		return getParentNet().getParentValues();
	}

	/**
	 * Returns the substitutiontransition which this
	 * replication belongs to.
	 * @return
	 */
	public SubstitutionTransition getSubstitutionTransition() {
		return subTrans;
	}

	/**
	 * Returns the path to this replication.
	 * @return
	 */
	public String getPath() {
		// For a substitution transition with path "a", replIndex 2 and name "r", this gives
		// "a[2]r".
		return getSubstitutionTransition().getPath() + "[" + replIndex + "]" + getName();
	}

	/* (non-Javadoc)
	 * @see gpal.Entity#getRootNet()
	 */
	@Override
	public Net getRootNet() {
		return getSubstitutionTransition().getRootNet();
	}

	/* (non-Javadoc)
	 * @see gpal.Net#isRootNet()
	 */
	@Override
	public boolean isRootNet() {
		return false;
	}

	/* (non-Javadoc)
	 * @see gpal.Net#getParentNet()
	 */
	public Net getParentNet(){
		return subTrans.getParentNet();
	}
}
