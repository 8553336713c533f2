package gpal.layout;

import gpal.AbstractEntity;
import gpal.Arc;
import gpal.Definition;
import gpal.Entity;
import gpal.Measure;
import gpal.Net;
import gpal.Place;
import gpal.RecordTokentype;
import gpal.SCPNet;
import gpal.Transition;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

/**
 * Lays out entities on a grid of cells, improves the placement greedily, then scales and shifts it
 * into drawing coordinates.
 */
public class AutoLayouter implements Runnable {

	private Net net;
	
	private Arc[] arcs;
	
	private Entity[] entities;

	private Entity[][] placement;

	// neighbourship directions for 8-shape
	private static final int DIR_X[] = { 0, 1, 1, 1, 0, -1, -1, -1 };

	/**
	 * Paired with DIR_X by index: direction 0 is (0,-1), i.e. up since y grows downward, then
	 * clockwise.
	 */
	private static final int DIR_Y[] = { -1, -1, 0, 1, 1, 1, 0, -1 };

	public static final int TOKENTYPES_XOFFSET = 10;

	public static final int TOKENTYPES_YOFFSET = -30;

	public static final int TOKENTYPES_YSTEP = 50;

	public static final int DEFINITIONS_YSTEP = 20;

	public static final int GRID_X = 100;

	public static final int GRID_Y = 100;

	public static final int LEFT_EDGE = 200;
	
	public static final int TOP_EDGE = 50;
	
	/**
	 * Sorts by arc count, descending. Entities that are neither Transition nor Place count as 0
	 * and sort last.
	 */
	private class ArcComparator implements Comparator<Entity> {
		
		public int compare(Entity o1, Entity o2)
		{
			int arcs1 = 0;
			int arcs2 = 0;
			if (o1 instanceof Transition) {
				arcs1 = ((Transition) o1).countArcs(); 
			} else if (o1 instanceof Place) {
				arcs1 = ((Place) o1).countArcs(); 				
			} else {
				arcs1 = 0;
			}
			
			if (o2 instanceof Transition) {
				arcs2 = ((Transition) o2).countArcs(); 
			} else if (o2 instanceof Place) {
				arcs2 = ((Place) o2).countArcs(); 				
			} else {
				arcs2 = 0;
			}

			if (arcs1 > arcs2) {
				return -1;
			} else if (arcs1 < arcs2) {
				return 1;
			} else {
				return 0;
			}
		}
		
	}
	
	public AutoLayouter(Net net)
	{
		this.net = net;
		arcs = net.getArcs();
		entities = net.getPlaceableEntities();
	}

	/**
	 * Each pair trial recomputes the objective over all arcs, so one pass costs about n²/2 full
	 * evaluations.
	 */
	protected void improvePlacementBySwapping()
	{
		while (true) {
			boolean goOn = false;

			// try all pairs
			for (int eIdx1 = 0; eIdx1 < entities.length; eIdx1++) {
				Entity entity1 = entities[eIdx1];
				for (int eIdx2 = eIdx1 + 1; eIdx2 < entities.length; eIdx2++) {
					Entity entity2 = entities[eIdx2];

					// compute quality
					double oldQuality = routingObjectiveFunction();

					// swap
					int tmpX = entity1.getX();
					int tmpY = entity1.getY();
					entity1.setPos(entity2.getX(), entity2.getY());
					entity2.setPos(tmpX, tmpY);

					// quality by new mapping
					double newQuality = routingObjectiveFunction();

					// Ties are reverted, so only strict gains count and the outer loop ends after
					// a pass with none.
					if (oldQuality >= newQuality) {
						// go to old mapping
						entity2.setPos(entity1.getX(), entity1.getY());
						entity1.setPos(tmpX, tmpY);
					} else {
						// keep new mapping
						placement[entity1.getX()][entity1.getY()] = entity1;
						placement[entity2.getX()][entity2.getY()] = entity2;
						oldQuality = newQuality;
						goOn = true;
					}

				}
			}

			if (!goOn)
				break;
		}

	}

	protected void improvePlacementByMoving()
	{

		int width = placement.length;
		int height = placement[0].length;

		// move transition to neighbours as long as improvements occur
		while (true) {
			boolean goOn = false;

			// look at all entities
			for (Entity entity : entities) {

				// store quality
				double oldQuality = routingObjectiveFunction();

				// try all directions for moving
				for (int dir = 0; dir < 8; dir++) {

					// store initial position
					int oldX = entity.getX();
					int oldY = entity.getY();

					// move entity
					int newX = oldX + DIR_X[dir];
					int newY = oldY + DIR_Y[dir];

					// in layout area
					if (newX >= 0 && newX < width && newY >= 0 && newY < height) {
						// fetch old transition position object
						Entity other = placement[newX][newY];
						other = placement[newX][newY];

						// swap ABS
						entity.setPos(newX, newY);
						if (other != null)
							other.setPos(oldX, oldY);

						// quality of new mapping
						double newQuality = routingObjectiveFunction();

						if (oldQuality >= newQuality) {
							// undo swapping
							entity.setPos(oldX, oldY);
							if (other != null)
								other.setPos(newX, newY);
						} else {
							// keep new mapping
							placement[newX][newY] = entity;
							// The vacated cell takes the displaced entity, or null if the target
							// was empty.
							placement[oldX][oldY] = other;
							goOn = true;
							oldQuality = newQuality;
						}
					}
				}
			}

			if (!goOn)
				break;
		}
	}

	protected void improvePlacement2()
	{
		Random random = new Random(); // random generator
		int width = placement.length;
		int height = placement[0].length;
		// E.g. 10 entities give 20,000 random trials, each evaluating all arcs.
		long runs = 200 * entities.length * entities.length;
		for (long run = 0; run < runs; run++) {

			// mutate node layout

			// randomly choose ABS
			double oldQuality = routingObjectiveFunction(); // store quality
			Entity entity = entities[Math.abs(random.nextInt())
					% entities.length];

			// store initial position
			int oldX = entity.getX();
			int oldY = entity.getY();

			// random direction:
			int deltaX, deltaY, newX, newY;

			// choose random direction
			newX = Math.abs(random.nextInt()) % width;
			newY = Math.abs(random.nextInt()) % height;

			Entity other = placement[newX][newY];

			// try to move only to another place
			if (placement[newX][newY] != entity) {

				// swap ABS
				if (other == null) {
					// ABS free space
					entity.setPos(newX, newY);
				} else {
					other.setPos(oldX, oldY);
					entity.setPos(newX, newY);
				}

				// quality of new mapping
				double newQuality = routingObjectiveFunction();

				if (oldQuality >= newQuality) {
					// undo swapping
					entity.setPos(oldX, oldY);
					if (other != null)
						other.setPos(newX, newY);
				} else {
					// keep new mapping
					placement[newX][newY] = entity;
					if (other != null) {
						placement[oldX][oldY] = other;
					} else
						placement[oldX][oldY] = null;
				}

				// randomly choose ABS (again)
				oldQuality = routingObjectiveFunction(); // store quality
				entity = entities[Math.abs(random.nextInt()) % entities.length];

				// store initial position
				oldX = entity.getX();
				oldY = entity.getY();

				// choose random direction
				do {
					// The Java remainder keeps the sign, so each delta is -1, 0 or 1; the loop
					// retries until the step stays inside the grid and is not (0,0).
					deltaX = random.nextInt() % 2;
					deltaY = random.nextInt() % 2;
					newX = oldX + deltaX;
					newY = oldY + deltaY;
				} while ((newX >= width) || (newX < 0) || (newY >= height)
						|| (newY < 0) || ((deltaX == 0) && (deltaY == 0)));

				// try to move only to another place

				// swap ABS
				other = placement[newX][newY];

				if (other == null) {
					// ABS free space
					entity.setPos(newX, newY);

					// quality of new mapping
					newQuality = routingObjectiveFunction();

					if (oldQuality >= newQuality) {
						// undo swapping
						entity.setPos(oldX, oldY);
					} else {
						// keep new mapping
						placement[newX][newY] = entity;
						placement[oldX][oldY] = null;
					}
				}
			}
		}
	}

	protected void improvePlacement()
	{
		Random random = new Random(); // random generator
		int width = placement.length;
		int height = placement[0].length;

		long runs = 200 * entities.length * entities.length;

		for (long run = 0; run < runs; run++) {

			// mutate node layout
			// randomly choose ABS
			double oldQuality = routingObjectiveFunction(); // store quality

			Entity entity = entities[Math.abs(random.nextInt())
					% entities.length];

			// store initial position
			int oldX = entity.getX();
			int oldY = entity.getY();

			// random direction:
			int deltaX, deltaY, newX, newY;

			// choose random direction
			do {
				deltaX = random.nextInt() % 2;
				deltaY = random.nextInt() % 2;
				newX = oldX + deltaX;
				newY = oldY + deltaY;
			} while ((newX >= width) || (newX < 0) || (newY >= height)
					|| (newY < 0) || ((deltaX == 0) && (deltaY == 0)));

			// try to move only to another place
			// swap ABS
			Entity other = placement[newX][newY];

			// Occupied targets are left alone here, unlike the swapping passes.
			if (other == null) {
				// swap ABS
				entity.setPos(newX, newY);

				// quality of new mapping
				double newQuality = routingObjectiveFunction();
				if (oldQuality >= newQuality) {
					// undo swapping
					entity.setPos(oldX, oldY);
				} else {
					// keep new mapping
					placement[newX][newY] = entity;
					placement[oldX][oldY] = null;
				}
			}
		}
	}

	/**
	 * Abschaetzung der Platzierungsqualitaet. 1.0/(Summe der Leitungslaengen).
	 * 
	 * @return Platzierungsgueteindikator
	 */
	protected double routingObjectiveFunction()
	{
		long totalArcLength = 0; // total route length
		for (Arc element : arcs) {
			// Weighted route length
			totalArcLength += element.getLength();
		}

		// Higher means a shorter total length. A total of zero yields positive infinity, after
		// which no change counts as better.
		return 1.0 / totalArcLength; // return quality
	}

	protected void stretchNet()
	{

		for (Entity element : entities) {

			// 8-layout
			int layoutedX = element.getX() * GRID_X;
			int layoutedY = element.getY() * GRID_Y;

			element.setPos(layoutedX, layoutedY); // place transition
		}

	}

	protected void moveToTopLeft()
	{
		int smallX = Integer.MAX_VALUE;
		int smallY = Integer.MAX_VALUE;

		for (Entity element : entities) {
			if (element.getX() < smallX)
				smallX = element.getX();
			if (element.getY() < smallY)
				smallY = element.getY();
		}

		// Shifts so the leftmost entity lands at x=200 and the topmost at y=50. It must run after
		// stretchNet, because the offsets are in drawing units.
		int xoffset = LEFT_EDGE - smallX;
		int yoffset = TOP_EDGE - smallY;

		for (Entity element : entities) {

			// 8-layout
			int layoutedX = xoffset + element.getX();
			int layoutedY = yoffset + element.getY();

			element.setPos(layoutedX, layoutedY); // place transition
		}
	}

	public void run ()
	{

		// The placement grid is only built when some entity lacks a position, so the grid passes
		// must stay inside this branch.
		boolean needsPlacement = createInitialPlacement();

		if (needsPlacement) {

			// autolayout
			improvePlacementBySwapping();
			improvePlacementByMoving();

			stretchNet();
		}

		// for all typedefinitions that are not placed yet:
		placeTokentypes();
		
		if (needsPlacement)
			moveToTopLeft();
	}

	public boolean createInitialPlacement()
	{
		// initialize a bounding box for current placement
		boolean needsPlacement = false;

		// search all transitions
		for (Entity element : entities) {
			AbstractEntity tmpEntity = (AbstractEntity) element;

			// check if autolayout is needed
			if (!tmpEntity.hasPos()) // check if location is set for the current
										// transition
				needsPlacement = true;

		}

		if (needsPlacement) {

			// Sorts the shared entities array in place, so the most connected entity gets the
			// centre cell.
			Arrays.sort(entities, new ArcComparator());

			// E.g. 10 entities: an 8x8 grid with centre (3,3). The farthest offset is (n-1)/4+1 =
			// 3, so every cell index stays within 0..7.
			int width = entities.length / 2 + 3; // arena width
			int middle = entities.length / 4 + 1; // middle position

			// create placement array
			placement = new Entity[width][width];

			// place transitions according to load
			for (int idx = 0; idx < entities.length; idx++) {
				if (idx == 0) {
					entities[idx].setPos(middle, middle);
					placement[middle][middle] = entities[idx];
				} else {
					// Indices 1..4 sit at distance 1 in the order right, above, left, below;
					// indices 5..8 sit at distance 2, and so on.
					int distance = (idx - 1) / 4 + 1;
					int step = idx % 4;

					switch (step) {
					case 0: {
						// below the middle
						entities[idx].setPos(middle, middle + distance);
						placement[middle][middle + distance] = entities[idx];
						break;
					}
					case 1: {
						// right of the middle
						entities[idx].setPos(middle + distance, middle);
						placement[middle + distance][middle] = entities[idx];
						break;
					}
					case 2: {
						// above the middle
						entities[idx].setPos(middle, middle - distance);
						placement[middle][middle - distance] = entities[idx];
						break;
					}
					case 3: {
						// left of the middle
						entities[idx].setPos(middle - distance, middle);
						placement[middle - distance][middle] = entities[idx];
						break;
					}
					}
				}
			}
		}

		return needsPlacement;
	}

	protected void placeTokentypes()
	{
		boolean needPlacement = false;
		int y = TOKENTYPES_YOFFSET;

		// for all typedefinitions
		if (net instanceof SCPNet) {
			SCPNet scpn = (SCPNet) net;
			Iterator<RecordTokentype> it = scpn.iterateAllRecordTokentypes();
			while (it.hasNext() && !needPlacement) {

				// place typedef only if not all typedefinitions
				// are already placed by hand
				RecordTokentype rtt = it.next();
				// A single unplaced item makes every token type, definition and measure be
				// repositioned, including hand-placed ones.
				if (!rtt.hasPos()) {
					needPlacement = true;
				}
			}
		}

		// check definitions and measures for position
		Iterator<Definition> it = net.iterateDefinitions();
		while (it.hasNext() && !needPlacement) {
			Definition def = it.next();
			if (!def.hasPos())
				needPlacement = true;
		}

		Iterator<Measure> it1 = net.iterateMeasures();
		while (it1.hasNext() && !needPlacement) {
			Measure m = it1.next();
			if (!m.hasPos())
				needPlacement = true;
		}

		if (needPlacement) {

			if (net instanceof SCPNet) {
				SCPNet scpn = (SCPNet) net;
				Iterator<RecordTokentype> it2 = scpn.iterateAllRecordTokentypes();
				while (it2.hasNext()) {
					RecordTokentype rtt = it2.next();
					// The first token type ends up at y = -30 + 50 = 20, and each following one 50
					// lower.
					y += TOKENTYPES_YSTEP; // place next typedef
											// under the previous one
					rtt.setPos(TOKENTYPES_XOFFSET, y);
				}
				// Leaves an extra gap before the definitions, which are stacked 20 apart, followed
				// by the measures.
				y += TOKENTYPES_YSTEP;
			}

			// place all typedefinitions
			Iterator<Definition> it2 = net.iterateDefinitions();
			while (it2.hasNext()) {
				Definition def = it2.next();
				y += DEFINITIONS_YSTEP;
				def.setPos(TOKENTYPES_XOFFSET, y);
			}

			// place all measures
			Iterator<Measure> it3 = net.iterateMeasures();
			while (it3.hasNext()) {
				Measure m = it3.next();
				y += DEFINITIONS_YSTEP;
				m.setPos(TOKENTYPES_XOFFSET, y);
			}
		}
	}

}
