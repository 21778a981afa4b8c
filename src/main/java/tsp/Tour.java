package tsp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * A tour that assures, that only cities that belong to the TSP instance are
 * added to it.
 * <P>
 * The tour does not contain points as start and end because of the symmetric
 * structure of the problem. There exists a shortcut from last to first city.
 * 
 */
public class Tour {
	/**
	 * {@link TSPInstance} for the tour.
	 */
	TSPInstance tsp;

	/**
	 * {@link Vector} of all cities already in the tour.
	 */
	public Vector<City> cities;

	/**
	 * Standard constructor for a tour.
	 * 
	 * @param instance
	 *            TSP instance for the tour.
	 */
	public Tour(TSPInstance instance) {
		this.tsp = instance;
		cities = new Vector<City>();
	}

	/**
	 * Constructor to read a tour from a file.
	 * 
	 * @param instance
	 * @param filename
	 * @throws IOException
	 */
	public Tour(TSPInstance instance, String filename) throws IOException {
		this.tsp = instance;
		cities = new Vector<City>();

		try (DataInputStreamLE dis = new DataInputStreamLE(new FileInputStream(filename))) {

			// The tour file has no header: a little-endian count followed by that many x,y pairs.
			int size = dis.readIntLE();
			for(int i=0; i<size; i++) {
				int x = dis.readIntLE();
				int y = dis.readIntLE();
				City c = new City(x,y);
				// Vector.contains compares with equals, so the freshly built City matches by
				// City.equals, not identity, and the new object is stored rather than the
				// instance's. Repeated cities are not rejected here.
				if (!instance.cities.contains(c)) {
					// On a mismatch the partial tour is discarded before throwing; the stream is
					// closed on every path.
					cities.clear();

					throw new IOException("Tour not suitable for this TSP!");
				}
				cities.add(c);
			}
		}
	}

	/**
	 * Appends a city to the end of the tour (last but before first point).
	 * 
	 * @param c
	 *            City to add
	 * @throws TSPException
	 *             Thrown when city not in TSP instance or allready in tour.
	 */
	public void append(City c) throws TSPException {
		// Rejects cities outside the instance and cities already in the tour, so a tour built only
		// with append has no repeats.
		if (tsp.cities.contains(c)) {
			if (!cities.contains(c))
				cities.add(c);
			else
				throw new TSPException("City allready in tour!");
		} else
			throw new TSPException("City not in TSP");
	}

	/**
	 * Inserts a city c at a specific position (0-Indexed).
	 * 
	 * @param c
	 *            City to be added
	 * @param i
	 *            Index where the city shall be added. Can be [0...cities.size()]
	 *            Be aware, that the tour does NOT contain coordinate [0,0] or
	 *            [size-1]. The index [0] is between the last and the first
	 *            city. This is different to some implementations of
	 *            insertElementAt.
	 * @throws TSPException
	 *             Thrown when the given city does not exist in the
	 *             corresponding TSP instance.
	 */
	public void insertAt(City c, int i) throws TSPException {
		if (tsp.cities.contains(c)) {
			// No repeat check here; i outside 0..size makes insertElementAt throw
			// ArrayIndexOutOfBoundsException.
			cities.insertElementAt(c, i);
		} else
			throw new TSPException("City not in TSP");
	}

	/**
	 * Insert c after city after in tour.
	 * 
	 * @param c
	 * @param after
	 * @throws TSPException
	 */
	public void insertAfter(City c, City after) throws TSPException {
		if (tsp.cities.contains(c) && tsp.cities.contains(after)) {
			// If after is not in the tour, indexOf returns -1 and c goes to the front.
			cities.insertElementAt(c, cities.indexOf(after) + 1);
		} else
			throw new TSPException("City not in TSP");
	}

	/**
	 * Insert c before city before in tour.
	 * 
	 * @param c
	 * @param before
	 * @throws TSPException
	 */
	public void insertBefore(City c, City before) throws TSPException {
		if (tsp.cities.contains(c) && tsp.cities.contains(before)) {
			// If before is not in the tour, indexOf returns -1 and insertElementAt throws
			// ArrayIndexOutOfBoundsException.
			cities.insertElementAt(c, cities.indexOf(before));
		} else
			throw new TSPException("City not in TSP");
	}

	/**
	 * Returns the total length of the tour with one shortcut between first and
	 * last city.
	 * 
	 * @return The length of the tour as double value.
	 */
	public double getLength() {
		double length = 0.0;
		// Fewer than two cities give a length of 0.0.
		if (cities.size() > 1) {
			for (int i = 0; i < cities.size() - 1; i++) {
				City c1 = cities.get(i);
				City c2 = cities.get(i + 1);
				length += c1.distanceTo(c2);
			}
			// Adds the closing edge from last back to first, skipped when both ends are equal so a
			// repeated start is not counted twice. For A,B,C the length is AB+BC+CA.
			if (!cities.firstElement().equals(cities.lastElement())) {
				City c1 = cities.firstElement();
				City c2 = cities.lastElement();
				length += c1.distanceTo(c2);
			}

			return length;
		} else
			return length;
	}

	/**
	 * Saves the tour to the given filename int the local filesystem.
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public void saveToFile(String filename) throws IOException {
		try (DataOutputStreamLE dos = new DataOutputStreamLE(new FileOutputStream(filename))) {

			// writing tour size = amount of coordinates
			dos.writeIntLE(this.cities.size());

			for (Iterator i = cities.iterator(); i.hasNext();) {
				City c = (City) i.next();
				dos.writeIntLE(c.x);
				dos.writeIntLE(c.y);
			}
		}
	}

	/**
	 * For output purpose. Shows all cities in the tour and the resulting tour
	 * length.
	 * 
	 */
	@Override
	public String toString() {
		// The length is rounded to a whole number for display only.
		StringBuffer buf = new StringBuffer(cities.size() + " cities, length="
				+ Math.round(getLength()) + ": ");
		for (Iterator i = cities.iterator(); i.hasNext();) {
			buf.append(i.next().toString() + " ");
		}
		return buf.toString();
	}
}
