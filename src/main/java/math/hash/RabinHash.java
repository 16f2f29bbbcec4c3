package math.hash;

import evaluation.Timer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;

/**
 * Java implementation of a 64-bit rabin polynom hash over a fixed polynom
 */
public final class RabinHash implements Serializable {

	private static final int P_DEGREE = 64; // degree of the irreducible poly	
	private static final int X_P_DEGREE = Integer.MIN_VALUE; // masks bit 63 when shifted left by 32 as a long
	private static final int READ_BUFFER_SIZE = 2048;
	private final byte[] buffer;
	
	public int hash(int x) {
		// The (int) cast keeps the low 32 bits of the 64-bit hash.
		return (int) hash(new int[]{x});
	}
	
	public int getRange() {
		return -1;
	}
	
	public long hash(long x) {
		return hash(new long[]{x});
	}
	
	public static void main(String args[]) {
		int runs = 10000000;
		Timer timer = new Timer();
		RabinHash test = RabinHash.getInstance();
		timer.start();
		for(int i=1;i<=runs;i++) {
			test.hash(i);
		}
		timer.stop();
		// elapsed time divided by runs is the time per hash.
		System.out.println("hashs per second: " + (int)(1000/(timer.getElapsedTime()/(runs * 1d))));
		
	}

	// the polynom
	private long POLY = Long.decode("0x0060034000F0D50A");

	// lookup tables for the polynom
	private final long[] table32 = new long[256];
	private final long[] table40 = new long[256];
	private final long[] table48 = new long[256];
	private final long[] table54 = new long[256];
	private final long[] table62 = new long[256];
	private final long[] table70 = new long[256];
	private final long[] table78 = new long[256];
	private final long[] table84 = new long[256];
		
	
	/**
	 * A simple singleton
	 */
	private static RabinHash rabinHash = null;

	/**
	 * A private contructor of the singleton, initalizes tables.
	 */
	private RabinHash() {
		
		buffer = new byte[READ_BUFFER_SIZE];
		
			// mods[i] is mods[i-1] shifted left, with POLY folded in whenever the X_P_DEGREE mask
			// hits. The tables read all 64 entries.
			long[] mods = new long[P_DEGREE];
			
			mods[0] = POLY;
			
			// zeros
			for(int i=0;i<256;i++) {
				table32[i] = 0;
				table40[i] = 0;
				table48[i] = 0;
				table54[i] = 0;
				table62[i] = 0;
				table70[i] = 0;
				table78[i] = 0;
				table84[i] = 0;
			}
			
			// calculate x^degree mod P  
			for (int i = 1; i < P_DEGREE; i++) {
				mods[i] = mods[i-1] << 1;
				if ((mods[i-1] & ((long) X_P_DEGREE << 32)) != 0) {
					mods[i] ^= POLY;
				}
			}

			// calculate tables for arbitrary degree
			for (int i = 0; i < 256; i++) {
				int j = 0;
				// Entry i XORs mods[j + 8k] for each set bit j of byte i, where k is the table's
				// byte position (table32 k=0 up to table84 k=7). The loop stops once no bits
				// remain.
				for (long c = i; j < 8 && c != 0; c = c >>> 1, j++) {
					if ((c & 1) != 0) {
						table32[i] = table32[i] ^ mods[j];
						table40[i] = table40[i] ^ mods[j+8];
						table48[i] = table48[i] ^ mods[j+16];
						table54[i] = table54[i] ^ mods[j+24];
						table62[i] = table62[i] ^ mods[j+32];
						table70[i] = table70[i] ^ mods[j+40];
						table78[i] = table78[i] ^ mods[j+48];
						table84[i] = table84[i] ^ mods[j+56];						
					}
				}
			}			
	}
	
	/**
	 * Get the instance of the singleton.
	 * @return the instance
	 */
	public static RabinHash getInstance() {
		if(RabinHash.rabinHash == null) {
			RabinHash.rabinHash = new RabinHash();
		}
		return RabinHash.rabinHash;
	}
	
	/**
	 * Hash the bytes of the byte array
	 */
	public long hash(byte[] A) {
		return hash(A,0,A.length,0);
	}

	/**
	 * ws seeds w, so hash(InputStream) can chain buffer chunks through successive calls.
	 */
	private long hash(byte[] A, int offset, int length, long ws) {
		long w = ws;
		// The length % 8 leading bytes are shifted in one at a time so the loop sees whole 8-byte
		// blocks. For example, 19 bytes give 3 single bytes, then two blocks.
		int start = length % 8;
		for (int s = offset; s < offset+start; s++) {
			w = (w << 8) ^ (A[s]&255);
			
		}
		for (int s = offset+start; s < length+offset; s += 8) {
			// Each byte of w is replaced through its table, then the next 8 input bytes are XORed
			// in, first byte highest.
			w = table32[(int)(w &255)] ^ table40[(int)((w >>> 8 &255))] ^ table48[(int)((w >>> 16 &255))] ^ 
			table54[(int)((w >>> 24 &255))] ^table62[(int)((w >>> 32 &255))] ^ table70[(int)((w >>> 40 &255))] ^
			table78[(int)((w >>> 48 &255))] ^ table84[(int)((w >>> 56 &255))] ^ ((long)(A[s]&255) << 56) ^ ((long)(A[s+1]&255) << 48) ^
			((long)(A[s+2]&255) << 40) ^ ((long)(A[s+3]&255) << 32) ^ ((long)(A[s+4]&255) << 24) ^ ((long)(A[s+5]&255) << 16) ^ ((long)(A[s+6]&255) << 8) ^ (A[s+7]&255);
		
		}
		return w;
	}
	
	/**
	 * Hash the chars of the char array
	 */
	public long hash(char[] A) {
		long w = 0;
		// check if padding is needed
		int start = A.length % 4;
		// Same scheme with 16-bit chars: length % 4 chars first, then blocks of four.
		for (int s = 0; s < start; s++) {
			w = w << 16 ^ A[s] & 65535;
		}
		for (int s = start; s < A.length; s+=4) {
			w = table32[(int)(w &255)] ^ table40[(int)((w >>> 8 &255))] ^ table48[(int)((w >>> 16 &255))] ^ 
				table54[(int)((w >>> 24 &255))] ^table62[(int)((w >>> 32 &255))] ^ table70[(int)((w >>> 40 &255))] ^
				table78[(int)((w >>> 48 &255))] ^ table84[(int)((w >>> 56 &255))] ^
				((long)(A[s] &65535) << 48) ^((long)(A[s+1] &65535) << 32) ^ ((long)(A[s+2] &65535) << 16) ^ (A[s+3] &65535);
		}
		return w;
	}
	
	public long hash(File f) throws FileNotFoundException, IOException {
		FileInputStream fis = new FileInputStream(f);
		try {
			return hash(fis);
		} finally {
			fis.close();
		}
	}
	
    public long hash(InputStream is) throws IOException {
    	
        long hashValue = 0L;
        int bytesRead;
        // Every caller of the singleton shares this buffer, so stream hashes run one at a time.
        synchronized(buffer) {
        	while ((bytesRead = is.read(buffer)) > 0) {
        		hashValue = hash(buffer,0,bytesRead,hashValue);
        	}
        }
        return hashValue;
    }
	
	/**
	 * Hash the ints of the int array
	 */
	public long hash(int[] A) {
		long w = 0;
		// check if padding is needed
		int start = 0;
		// An odd count places A[0] directly in w, so the loop takes ints in pairs with the first
		// in the high half.
		if (A.length % 2 == 1) {
			w = (A[0] & -1);
			start = 1;
		}
		for (int s = start; s < A.length; s+=2) {
			w = table32[(int)(w &255)] ^ table40[(int)((w >>> 8 &255))] ^ table48[(int)((w >>> 16 &255))] ^ 
			table54[(int)((w >>> 24 &255))] ^table62[(int)((w >>> 32 &255))] ^ table70[(int)((w >>> 40 &255))] ^
			table78[(int)((w >>> 48 &255))] ^ table84[(int)((w >>> 56 &255))] ^ ((long)(A[s] &-1) << 32) ^ (A[s+1] &-1);
		}
		return w;
	}	
	/**
	 * Hash the longs of the long array
	 */
	public long hash(long[] A) {
		long w = 0;
		for (int s = 0; s < A.length; s++) {
			w = table32[(int)(w &255)] ^ table40[(int)((w >>> 8 &255))] ^ table48[(int)((w >>> 16 &255))] ^ 
			table54[(int)((w >>> 24 &255))] ^table62[(int)((w >>> 32 &255))] ^ table70[(int)((w >>> 40 &255))] ^
			table78[(int)((w >>> 48 &255))] ^ table84[(int)((w >>> 56 &255))] ^ A[s];
		}
		return w;
	}

	/**
	 * Hash an object (warning: needs Serializable)
	 */
	public long hash(Object obj) throws IOException {
	 	// An argument that is not Serializable fails here with ClassCastException.
	 	return hash((Serializable)obj);
	}
	
	/**
	 * Hash any Serializable
	 */
	public long hash(Serializable obj) throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = null;
			try {
				oos= new ObjectOutputStream(baos);	
				oos.writeObject(obj);
				return hash(baos.toByteArray());
			} finally {
				oos.close();
				baos.close();
				oos = null;
				baos = null;
			}
	}
	
	/**
	 * Hash any String (just hash the chars)
	 */
	public long hash(String s) {
			return hash(s.toCharArray());
	}

	/**
	 * Hash any URL
	 */
	public long hash(URL url) throws IOException {
		InputStream is = url.openStream();
		try {
			return hash(is);
		} finally {
			is.close();
		}
	}




		
}
