/*
 * Reads a whole file into memory once, at construction, and then checks whether a given byte array
 * matches it exactly, printing the first difference it finds.
 */
package mitaza.test.instrumentation;

import java.io.FileInputStream;
import java.io.IOException;

public class FileToBytesComparator {

	private final byte[] bytes;
	
	public FileToBytesComparator(String fileName) {
		try (FileInputStream fis = new FileInputStream(fileName)) {
			byte[] result = new byte[0];
			byte[] buf = new byte[1024];
	        // Each read grows the result by copying it into a new array b bytes longer; a
	        // 1500-byte file may arrive as 1024 then 476, and the loop ends when read returns -1.
	        for(int b = fis.read(buf, 0, 1024); b != -1; b = fis.read(buf, 0, 1024)) {
	         	byte[] newArray = new byte[result.length+b];
	        	System.arraycopy(result, 0, newArray, 0, result.length);
	        	System.arraycopy(buf, 0, newArray, result.length, b);
	        	result = newArray;
	        }
			bytes = result;
		} catch (IOException e) {
			// A missing or unreadable file fails the calling test at construction, before any
			// comparison.
			throw new IllegalStateException("Could not read file", e);
		}
	}
	
	/**
	 * Lengths are compared first so the loop never indexes past either array.
	 */
	public boolean compareToArray(byte[] other) {
		if (bytes.length != other.length) {
			System.out.println("Different lengths: "+bytes.length+" != "+other.length);
			return false;
		}
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] != other[i]) {
				System.out.println("At position "+i+": "+bytes[i]+" != "+other[i]);
				return false;
			}
		}
		return true;
	}
	
}
