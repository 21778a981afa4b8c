/*
 * Reads 32-bit integers stored low byte first by reading them big-endian and then reversing the
 * four bytes.
 */
package tsp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data input stream class little endian configured
 */
public class DataInputStreamLE extends DataInputStream {

public DataInputStreamLE(InputStream in) {
  super(in);
}


public int readIntLE() throws IOException {
  int x = super.readInt();
  // The four input bytes 01 00 00 00 give 1.
  return ( ((x & 0x000000FF)<<24) + ((x & 0x0000FF00)<<8) + ((x & 0x00FF0000)>>>8) + ((x & 0xFF000000)>>>24) );
}

}
