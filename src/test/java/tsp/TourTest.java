/*
 * Tests Tour against a four-city instance. Appends and inserts accept only instance cities, the
 * length includes the edge that closes the loop, and a saved tour reloads only against an instance
 * that holds its cities.
 */
package tsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class TourTest {

	/**
	 * The cities are (0,0), (3,0), (3,4) and (10,10); JUnit creates a fresh test object per test,
	 * so each test gets its own instance.
	 */
	TSPInstance tsp = TSPInstanceTest.instance(0, 0, 3, 0, 3, 4, 10, 10);

	City city(int i) {
		return tsp.cities.get(i);
	}

	@Test
	public void appendBuildsAClosedTourOfInstanceCities() throws TSPException {
		Tour tour = new Tour(tsp);
		tour.append(city(0));
		tour.append(city(1));
		tour.append(city(2));
		// The closed tour (0,0)->(3,0)->(3,4)->(0,0) measures 3+4+5 = 12, so the return edge is
		// counted.
		assertEquals(12.0, tour.getLength(), 1e-9);
		try {
			// This is a separate City object with city 0's coordinates, and it must still be
			// rejected.
			tour.append(new City(0, 0));
			fail("a city already in the tour was appended");
		} catch (TSPException expected) {
		}
		try {
			tour.append(new City(5, 5));
			fail("a city outside the instance was appended");
		} catch (TSPException expected) {
		}
		// The two failed appends must leave the tour unchanged.
		assertEquals(Arrays.asList(city(0), city(1), city(2)), tour.cities);
	}

	@Test
	public void saveThenLoadGivesTheSameTour() throws Exception {
		Tour tour = new Tour(tsp);
		for (int i : new int[] { 3, 0, 2, 1 })
			tour.append(city(i));
		File f = File.createTempFile("tour", ".tour");
		f.deleteOnExit();
		tour.saveToFile(f.getPath());

		Tour read = new Tour(tsp, f.getPath());
		assertEquals(tour.cities, read.cities);
		assertEquals(tour.getLength(), read.getLength(), 1e-9);

		try {
			// This instance differs only in its last city, (10,11), so the saved city (10,10) is
			// not found and reading must throw IOException.
			new Tour(TSPInstanceTest.instance(0, 0, 3, 0, 3, 4, 10, 11), f.getPath());
			fail("a tour naming a city outside the instance was read");
		} catch (IOException expected) {
		}
	}

	@Test
	public void insertPlacesCitiesAndRejectsOthers() throws TSPException {
		Tour tour = new Tour(tsp);
		tour.append(city(0));
		tour.append(city(1));
		// insertAt with index 0 puts the city first; insertAfter and insertBefore place it next to
		// a city already in the tour.
		tour.insertAt(city(2), 0);
		assertEquals(Arrays.asList(city(2), city(0), city(1)), tour.cities);
		tour.insertAfter(city(3), city(0));
		assertEquals(Arrays.asList(city(2), city(0), city(3), city(1)), tour.cities);

		Tour tour2 = new Tour(tsp);
		tour2.append(city(0));
		tour2.append(city(1));
		tour2.insertBefore(city(2), city(1));
		assertEquals(Arrays.asList(city(0), city(2), city(1)), tour2.cities);

		// (7,7) is not an instance city, so each of the three insert methods must throw
		// TSPException.
		City outside = new City(7, 7);
		try {
			tour.insertAt(outside, 0);
			fail();
		} catch (TSPException expected) {
		}
		try {
			tour.insertAfter(outside, city(0));
			fail();
		} catch (TSPException expected) {
		}
		try {
			tour.insertBefore(outside, city(0));
			fail();
		} catch (TSPException expected) {
		}
	}
}
