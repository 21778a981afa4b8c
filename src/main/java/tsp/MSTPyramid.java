package tsp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class MSTPyramid implements Runnable {

	Vector<TSPInstance> tsps; // the pyramid

	Hashtable<City, Vector<City>> children;

	Tour tour = null;

	public void run() {
		cluster();
		refine();
	}

	public MSTPyramid(TSPInstance tsp) {

		tsps = new Vector<>();
		tsps.add(tsp);

		children = new Hashtable<>();

	}

	int maxClusterSize = 7;

	public void cluster() {

		if (tsps.get(0).cities.size() <= 1) {
			return;
		}

		int level = 1;
		cluster(0);
		while (tsps.get(level).cities.size() > 1) {
			cluster(level++);
		}
	}

	public void cluster(int level) {

		// Step 1: Initialize
		Hashtable treeId = new Hashtable<>();
		Vector<City> cities = tsps.get(level).cities;
		for (int i = 0; i < cities.size(); i++) {
			City c = cities.get(i);
			treeId.put(c, new Integer(i));
		}
		int numOfTrees = cities.size();

		// Step 2: Construct the trees
		for (int i = 0; i < cities.size(); i++) {

			City c = cities.get(i);
			City cClosest = c.getClosestCity();

			if (!treeId.get(c).equals(treeId.get(cClosest))) { // else the trees are
															// already combined

				// Check whether the total size of the two trees exceeds the
				// allowed maximum
				int combinedSize = 0;
				Enumeration e = treeId.keys();
				while (e.hasMoreElements()) {
					Integer id = (Integer) treeId.get(e.nextElement());
					if (id.equals(treeId.get(c)) || id.equals(treeId.get(cClosest))) {
						combinedSize++;
						if (combinedSize > maxClusterSize)
							break;
					}
				}

				// If the maximum allowed size is not exceeded so far the trees
				// will be merged by setting the same id for all cities of them
				if (combinedSize <= maxClusterSize) { // merge the trees
					numOfTrees--;
					Integer oldTreeId = (Integer) treeId.get(cClosest);
					for (int k = 0; k < cities.size(); k++) {
						City c2 = cities.get(k);
						if (((Integer) treeId.get(c2)).equals(oldTreeId)) {
							treeId.put(c2, treeId.get(c));
						}
					}
				}
			}
		}

		// Step 3: Add a new level of the pyramid

		// Step 3a: Create the cities belonging to a tree
		Hashtable<Integer, Vector<City>> clusters = new Hashtable<>();
		Enumeration e = cities.elements();
		while (e.hasMoreElements()) {
			City c = (City) e.nextElement();
			Vector<City> cluster = clusters.get(treeId.get(c));
			if (cluster == null) {
				cluster = new Vector<>();
				clusters.put((Integer) treeId.get(c), cluster);
			}
			cluster.add(c);
		}
		TSPInstance nextTSP = new TSPInstance();

		// Step 3b: Create a meta city for each tree
		Enumeration keyEnum = clusters.keys();
		while (keyEnum.hasMoreElements()) {
			Integer key = (Integer) keyEnum.nextElement();
			Vector<City> cluster = clusters.get(key);
			nextTSP.addCity(createMetaCity(cluster));
		}

		// Step 3c: Add cities to pyramid
		tsps.insertElementAt(nextTSP, level + 1);
	}

	public City createMetaCity(Vector<City> cities) {

		// calculate center of meta node gravity
		int x = 0;
		int y = 0;
		Enumeration e = cities.elements();
		while (e.hasMoreElements()) {
			City c = (City) e.nextElement();
			x += c.x;
			y += c.y;
		}
		x = x / cities.size();
		y = y / cities.size();

		City newCity = new City(x, y);

		children.put(newCity, cities);

		return newCity;
	}

	public void refine() {

		tour = new Tour(null);
		int level = tsps.size() - 1;

		Iterator i = tsps.get(level).cities.iterator();
		while (i.hasNext()) {
			tour.cities.add((City) (i.next()));
		}

		refine(tour);
	}

	public void refine(Tour t) {
		for (int i = 0; i < t.cities.size(); i++) {
			City c = t.cities.get(i);
			refine(t, c);
		}
	}

	public void refine(Tour t, City c) {

		if (children.get(c) == null)
			return;

		int[] permutation = new int[children.get(c).size()];
		int[] bestPermutation = new int[permutation.length];
		double bestLength = Double.MAX_VALUE;

		for (int i = 0; i < permutation.length; i++)
			permutation[i] = i; // start with 0,1,...,n-1

		// get position of city c in tour
		int pos = t.cities.indexOf(c);
		if (pos == -1)
			return;
		t.cities.remove(pos);

		// check all permutations
		int fakt = fakt(permutation.length);
		for (int i = 0; i < fakt; i++) {
			for (int j = 0; j < permutation.length; j++) {
				t.cities.insertElementAt(children.get(c).get(permutation[j]), pos);
			}
			double length = t.getLength();
			if (length < bestLength) {
				bestLength = length;
				for (int j = 0; j < permutation.length; j++)
					bestPermutation[j] = permutation[j];
			}
			for (int j = 0; j < permutation.length; j++)
				t.cities.remove(pos);
			getNextPermutation(permutation);
		}

		// add children to meta city in best order in tour
		for (int i = 0; i < permutation.length; i++) {
			t.cities.insertElementAt(children.get(c).get(bestPermutation[i]), pos);
		}

		for (int i = 0; i < children.get(c).size(); i++) {
			refine(t, children.get(c).get(i));
		}
	}

	public int fakt(int x) {
		int result = x;
		while (x > 1) {
			x--;
			result *= x;
		}
		return result;
	}

	public void getNextPermutation(int[] field) {

		int i = field.length - 1;
		int j = field.length;

		try {
			while (field[i - 1] >= field[i])
				i--;
			while (field[j - 1] <= field[i - 1])
				j--;
		} catch (ArrayIndexOutOfBoundsException e) {
			return;
		}

		int x = field[i - 1];
		field[i - 1] = field[j - 1];
		field[j - 1] = x;

		i++;
		j = field.length;
		while (i < j) {
			x = field[i - 1];
			field[i - 1] = field[j - 1];
			field[j - 1] = x;
			i++;
			j--;
		}
	}

}
