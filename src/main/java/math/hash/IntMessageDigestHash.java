package math.hash;

import evaluation.Timer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import math.MathTools;

public class IntMessageDigestHash implements IntHashFunction {

    /**
     * MessageDigest keeps state, so one instance must not hash from several threads at once.
     */
    private MessageDigest md = null;


    public IntMessageDigestHash(String algorithm) {
        try {
            // An unknown algorithm is reported as an IllegalArgumentException.
            this.md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public IntMessageDigestHash() {
        // "SHA" is the standard name for SHA-1, a 20-byte digest.
        this("SHA");
    }


    /**
     * Each hashing function can hash Strings or integers
     *
     * @param key
     * @return the hash value
     */
    public int hash(int key) {
        byte[] digest = md.digest(MathTools.intToByteArray(key));
        // Only the last four digest bytes form the result.
        return MathTools.byteArraytoInt(new byte[]{digest[digest.length - 4], digest[digest.length - 3], digest[digest.length - 2], digest[digest.length - 1]});
    }



    public int hash(Object key) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        byte[] b = null;
        try {
            oos = new ObjectOutputStream(baos);
            // The key is hashed through Java serialization, so it must be Serializable; equal
            // hashes need identical serialized bytes.
            oos.writeObject(key);
            b = baos.toByteArray();
            oos.close();
            baos.close();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }

        byte[] digest = md.digest(b);
        return MathTools.byteArraytoInt(new byte[]{digest[digest.length - 4], digest[digest.length - 3], digest[digest.length - 2], digest[digest.length - 1]});

    }

    /**
     * Get the range value of the hash funciton
     *
     * @return the largest number which can be returned by the hash funciton
     */
    public int getRange() {
        // -1 stands for the whole int range.
        return -1;  
    }

    /**
     * a simple test
     *
     * @param args
     */
    public static void main(String args[]) {
        int runs = 10000000;
        Timer timer = new Timer();
        IntHashFunction test = new IntMessageDigestHash();
        timer.start();
        for (int i = 1; i <= runs; i++) {
            test.hash(i);
        }
        timer.stop();
        System.out.println("hashs per second: " + (int) (1000d / (timer.getElapsedTime() / (runs * 1d))));
    }

}
