package gpal;

/**
 * Anything in a net that has an id and may be named in an error.
 */
public interface Entity {
	String getId();

	void setId(String id);

	int getX();

	int getY();

	void setPos(int x, int y);

	/** Short human readable title, e.g. <code>Place "p1"</code>. */
	String getDisplayTitle();

	/** The root net this entity belongs to, or null if it is not in a net. */
	Net getRootNet();
}
