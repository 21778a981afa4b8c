/*
 * Writes 32-bit integers low byte first by reversing the four bytes before the big-endian write.
 */
package tsp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Data output stream class little endian configured
 */
public class DataOutputStreamLE extends DataOutputStream {

 public DataOutputStreamLE(OutputStream out) {
    super(out);
  }


public void writeIntLE(int x) throws IOException {
  // Writing 1 emits the bytes 01 00 00 00.
  super.writeInt( ((x & 0x000000FF)<<24) + ((x & 0x0000FF00)<<8) + ((x & 0x00FF0000)>>>8) + ((x & 0xFF000000)>>>24) );
}

}
