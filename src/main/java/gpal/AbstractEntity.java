package gpal;

import org.w3c.dom.Element;

/**
 * An entity with an id and an optional position.
 */
public abstract class AbstractEntity implements Entity {
	protected String id;
	protected int x;
	protected int y;
	protected boolean hasPos = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		SCPNet.noteId(id);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
		hasPos = true;
	}

	public boolean hasPos() {
		return hasPos;
	}

	/**
	 * Takes the position from the <code>x</code> and <code>y</code> attributes of a
	 * <code>&lt;graphics&gt;</code> element; null leaves the entity without a position.
	 */
	public void setPos(Element graphics) {
		if(graphics == null || graphics.getAttribute("x").length() == 0)
			return;
		setPos((int)Double.parseDouble(graphics.getAttribute("x")),
				(int)Double.parseDouble(graphics.getAttribute("y")));
	}

	public String getDisplayTitle() {
		return getClass().getSimpleName() + " " + getId();
	}

	public Net getRootNet() {
		return null;
	}
}
