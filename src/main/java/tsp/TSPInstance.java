package tsp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * A class that represents one instance of the TSP.
 * 
 */
public class TSPInstance {
	/**
	 * {@link Vector} containing all cities in this instance.
	 */
	Vector<City> cities = new Vector<City>();

	/**
	 * Matrix containing all distances between the cities. It must be updated
	 * manually with updateDistanceMatrix() after changing the list of cities.
	 * For efficiency reasons, the diagonal containing the distances of a city
	 * to itself is omitted (value 0.0).
	 */
	double[][] distanceMatrix;

	int width;
	int height;

	/**
	 * Default constructor of {@link #TSPInstance}.
	 * 
	 */
	public TSPInstance() {
	}

	/**
	 * Constructor that parses the File given with the filename to find all
	 * cities.
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public TSPInstance(String filename) throws IOException {
		try (DataInputStreamLE dis = new DataInputStreamLE(new FileInputStream(filename))) {
			int version = 0;
			int num_of_cities = 0;

			// The header is four little-endian ints: version, width, height and city count.
			version = dis.readIntLE();
			this.width = dis.readIntLE();
			this.height = dis.readIntLE();
			num_of_cities = dis.readIntLE();

			// Cities are read as x,y pairs while at least 8 bytes remain, so the header count does
			// not bound the loop. A trailing 4-byte value, such as the 0 written by saveToFile, is
			// left unread.
			while (dis.available() >= 8)
				addCity(new City(dis.readIntLE(), dis.readIntLE()));
		}
	}

	/**
	 * Saves the TSP instance to a file.
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public void saveToFile(String filename) throws IOException {
		try (DataOutputStreamLE dos = new DataOutputStreamLE(new FileOutputStream(filename))) {
			System.out.println("Trying to read from " + filename);

			// writing file header
			int version = 1;
			dos.writeIntLE(version);
			dos.writeIntLE(this.width);
			dos.writeIntLE(this.height);

			dos.writeIntLE(cities.size());

			// write a City object:
			for (Iterator i = cities.iterator(); i.hasNext();) {
				City c = (City) i.next();
				dos.writeIntLE(c.x);
				dos.writeIntLE(c.y);
			}

			// A single 0 int closes the file; the reading constructor stops before it because
			// fewer than 8 bytes remain.
			dos.writeIntLE(0);
		}
	}

	/**
	 * Adds a new city to the instance.
	 * 
	 * @param c
	 *            City to add to the instance.
	 */
	public void addCity(City c) {
		cities.add(c);
		// Links the city back to this instance; the distance matrix is not updated here.
		c.tsp = this;
	}

	/**
	 * Updates the distance matrix between all cities.
	 * 
	 */
	public void updateDistanceMatrix() {
		// The array is reallocated only when the city count changes, otherwise old values are
		// overwritten in place. The diagonal is never written, so it stays 0.0 after allocation.
		if (distanceMatrix == null
				|| distanceMatrix.length != (cities.size()))
			distanceMatrix = new double[cities.size()][cities.size()];
		for (int i = 0; i < cities.size() - 1; i++) {
			for (int j = i + 1; j < cities.size(); j++) {
				System.out.println("i: " + i + " j: " + j);
				distanceMatrix[i][j] = cities.get(i)
						.distanceTo(cities.get(j));
				// Distances are symmetric, so each pair is computed once and mirrored.
				distanceMatrix[j][i] = distanceMatrix[i][j];
			}
		}
	}

	/**
	 * Indices follow the order of cities and are valid only after updateDistanceMatrix has run
	 * since the last change to the list.
	 */
	public double getDistance(int i, int j) {
		return distanceMatrix[i][j];
	}
}
