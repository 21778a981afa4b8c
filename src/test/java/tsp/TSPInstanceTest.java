/*
 * Tests building an instance, saving and loading it, rejecting a truncated file and filling the
 * distance matrix. instance() reads its arguments as flat x,y pairs, so (0,0,3,4) gives two
 * cities.
 */
package tsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class TSPInstanceTest {

	static TSPInstance instance(int... xy) {
		TSPInstance tsp = new TSPInstance();
		for (int i = 0; i < xy.length; i += 2)
			tsp.addCity(new City(xy[i], xy[i + 1]));
		return tsp;
	}

	@Test
	public void saveThenOpenGivesTheSameInstance() throws IOException {
		TSPInstance tsp = instance(100, 75, 300, 95, 450, 275);
		tsp.width = 512;
		tsp.height = 400;
		File f = File.createTempFile("instance", ".tsp");
		f.deleteOnExit();
		tsp.saveToFile(f.getPath());

		byte[] bytes = Files.readAllBytes(f.toPath());
		// The file should be 4*(4+2*3+1) = 44 bytes: eleven 4-byte values, six of which hold the
		// three cities' coordinates.
		assertEquals(4 * (4 + 2 * 3 + 1), bytes.length);
		assertArrayEquals(new byte[] { 1, 0, 0, 0 }, Arrays.copyOf(bytes, 4));

		TSPInstance read = new TSPInstance(f.getPath());
		assertEquals(tsp.cities, read.cities);
		assertEquals(512, read.width);
		assertEquals(400, read.height);
	}

	@Test(expected = IOException.class)
	public void fileShorterThanItsHeaderCannotBeOpened() throws IOException {
		File f = File.createTempFile("short", ".tsp");
		f.deleteOnExit();
		// Six bytes are too few for the header, so opening the file must fail with IOException
		// rather than read past the end.
		Files.write(f.toPath(), new byte[] { 1, 0, 0, 0, 0, 2 });
		new TSPInstance(f.getPath());
	}

	@Test
	public void distanceMatrixHoldsDistancesBetweenCities() {
		TSPInstance tsp = instance(0, 0, 3, 4, 3, 0);
		tsp.updateDistanceMatrix();
		// From (0,0) to (3,4) is sqrt(9+16) = 5 in both directions; (3,4) to (3,0) differs only in
		// y, by 4; and a city's distance to itself is 0.
		assertEquals(5.0, tsp.getDistance(0, 1), 1e-9);
		assertEquals(5.0, tsp.getDistance(1, 0), 1e-9);
		assertEquals(4.0, tsp.getDistance(1, 2), 1e-9);
		assertEquals(0.0, tsp.getDistance(2, 2), 1e-9);
	}
}
