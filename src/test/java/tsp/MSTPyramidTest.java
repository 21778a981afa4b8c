/*
 * Checks the pyramid tour, built by setting maxClusterSize before calling cluster and then refine.
 * The tests inspect the levels in tsps, the children of each meta city and the final tour. They
 * also cover empty and one-city instances and the permutation stepper.
 */
package tsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class MSTPyramidTest {

	/** Builds the pyramid tour the way MainWindow.tourChanged does. */
	static MSTPyramid pyramidTour(TSPInstance tsp, int maxClusterSize) {
		MSTPyramid mst = new MSTPyramid(tsp);
		// The limit is set before cluster() runs, because the test later requires that no meta
		// city has more children than this value.
		mst.maxClusterSize = maxClusterSize;
		mst.cluster();
		mst.refine();
		return mst;
	}

	@Test
	public void tourVisitsEveryCityOnce() {
		TSPInstance tsp = new TSPInstance();
		Random random = new Random(7);
		// A city with coordinates already in the instance is skipped, and seed 7 makes the layout
		// repeat on every run.
		while (tsp.cities.size() < 40) {
			City c = new City(random.nextInt(512), random.nextInt(512));
			if (!tsp.cities.contains(c))
				tsp.addCity(c);
		}
		for (int size : new int[] { 2, 7 }) {
			MSTPyramid mst = pyramidTour(tsp, size);
			assertEquals(1, mst.tsps.lastElement().cities.size());
			// Level 0 is skipped; from level 1 up, each city must have at most size children, for
			// example at most 2 when size is 2.
			for (int level = 1; level < mst.tsps.size(); level++)
				for (City meta : mst.tsps.get(level).cities)
					assertTrue(mst.children.get(meta).size() <= size);

			assertEquals(tsp.cities.size(), mst.tour.cities.size());
			Set<City> seen = new HashSet<>();
			for (City c : mst.tour.cities) {
				assertTrue(tsp.cities.contains(c));
				assertTrue(seen.add(c));
			}
		}
	}

	@Test
	public void tinyInstancesGiveTinyTours() {
		assertEquals(0, pyramidTour(new TSPInstance(), 7).tour.cities.size());
		assertEquals(1, pyramidTour(TSPInstanceTest.instance(5, 5), 7).tour.cities.size());
	}

	@Test
	public void nextPermutationStepsThroughAllOrders() {
		MSTPyramid mst = new MSTPyramid(new TSPInstance());
		int[] p = { 0, 1, 2, 3 };
		Set<String> seen = new HashSet<>();
		// fakt(4) gives 24 steps, and each step must yield a new arrangement, so the stepper
		// visits all orders of four elements without repeats.
		for (int i = 0; i < mst.fakt(p.length); i++) {
			assertTrue(seen.add(Arrays.toString(p)));
			mst.getNextPermutation(p);
		}
		assertEquals(24, seen.size());
	}
}
