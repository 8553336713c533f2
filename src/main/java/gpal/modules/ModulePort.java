/*
 * Every Place operation is passed on to the wrapped place, so a port's id, name, tokentype,
 * position, arcs, parent net and XML are those of that place. Subclasses only add getModule. check
 * differs from a plain place's: it reports an undefined tokentype against the module and skips the
 * place's own check.
 */
package gpal.modules;

import gpal.AbstractEntity;
import gpal.InputArc;
import gpal.Net;
import gpal.OutputArc;
import gpal.Place;
import gpal.PlaceImpl;
import gpal.Tokentype;
import gpal.errors.NetError;
import gpal.errors.UndefinedTokentypeError;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A place through which tokens enter or leave a module. It wraps the place it
 * stands for: id, name, tokentype and position are that place's.
 */
public abstract class ModulePort extends AbstractEntity implements Place {
	/**
	 * Every delegate dereferences this place, so it must not be null.
	 */
	protected Place place;

	protected ModulePort(Place place) {
		this.place = place;
	}

	public Place getPlace() {
		return place;
	}

	/** The module this port belongs to. */
	public abstract Module getModule();

	@Override
	public String getId() {
		return place.getId();
	}

	@Override
	public void setId(String id) {
		// Writes through, so a port and its place keep one id; ModulePin.check finds the
		// implementation's place by that id.
		place.setId(id);
	}

	public String getName() {
		return place.getName();
	}

	public Tokentype getTokentype() {
		return place.getTokentype();
	}

	@Override
	public int getX() {
		return place.getX();
	}

	@Override
	public int getY() {
		return place.getY();
	}

	@Override
	public void setPos(int x, int y) {
		place.setPos(x, y);
	}

	@Override
	public boolean hasPos() {
		// A wrapped place that is not an AbstractEntity counts as positioned; otherwise its own
		// flag decides.
		return !(place instanceof AbstractEntity) || ((AbstractEntity)place).hasPos();
	}

	public int countArcs() {
		return place.countArcs();
	}

	public void addInputArc(OutputArc arc) {
		place.addInputArc(arc);
	}

	public void addOutputArc(InputArc arc) {
		place.addOutputArc(arc);
	}

	public Net getParentNet() {
		return place.getParentNet();
	}

	public void setParentNet(Net net) {
		place.setParentNet(net);
	}

	@Override
	public Net getRootNet() {
		return place.getRootNet();
	}

	public Element toXML(Document doc) {
		return place.toXML(doc);
	}

	public void prepare() {
		place.prepare();
	}

	/** An undefined tokentype is reported against the module. */
	public List<NetError> check() {
		List<NetError> errors = new ArrayList<NetError>();
		// With no resolved tokentype the place's own check is skipped, so one missing type gives
		// one error. Only a PlaceImpl supplies the tokentype name as written; other places pass
		// null.
		if(place.getTokentype() == null) {
			String tt = place instanceof PlaceImpl ? ((PlaceImpl)place).getTokentypeName() : null;
			errors.add(new UndefinedTokentypeError(getModule(), this, tt));
		} else {
			errors.addAll(place.check());
		}
		return errors;
	}

	@Override
	public String getDisplayTitle() {
		return "Port \"" + getName() + "\"";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[name: " + getName() + "; id: " + getId() + "]";
	}
}
