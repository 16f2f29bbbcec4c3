package math.hash;

import data.type.IntegerValue;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import math.MathTools;

/**
 * A keyed hash: the int is encrypted as one block of a block cipher ("AES" or "DES") under a
 * key drawn from a random generator, and the first four bytes of the cipher text are the hash.
 */
public class IntCipherHash extends AbstractIntHashFunction {

    /**
     * Cipher keeps state, so one instance must not hash from several threads at once.
     */
    private Cipher cipher;

    private byte[] block;

    public IntCipherHash(String algorithm, Random random) {
        try {
            this.cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            // AES takes a 16-byte key and block, DES an 8-byte key (of which 56 bits count) and block.
            byte[] key = new byte[algorithm.equals("DES") ? 8 : 16];
            random.nextBytes(key);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
            this.block = new byte[cipher.getBlockSize()];
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public IntCipherHash(String algorithm) {
        this(algorithm, new Random());
    }

    public IntCipherHash(Random random) {
        this("AES", random);
    }

    public IntCipherHash() {
        this("AES");
    }

    public int hash(int key) {
        return encrypt(MathTools.intToByteArray(key));
    }

    /**
     * Keys other than Short, Integer and IntegerValue are hashed by all 64 bits of their Rabin
     * fingerprint. The inherited hash(Object) keeps only the low 32, and those are equal for keys
     * whose serialized forms differ only in the 4 bytes before the last 4 (as the StringValues
     * "womanwall" and "waterwall" do), which AkmvSynopsis rejects as a hash collision.
     */
    @Override
    public int hash(Object key) {
        if (key instanceof Short || key instanceof Integer || key instanceof IntegerValue)
            return super.hash(key);
        try {
            return encrypt(MathTools.longToByteArray(RabinHash.getInstance().hash(key)));
        } catch (IOException e) {
            return super.hash(key);
        }
    }

    private int encrypt(byte[] bytes) {
        System.arraycopy(bytes, 0, block, 0, bytes.length);
        // clears what a longer key left behind, so that a hash depends on its key alone
        Arrays.fill(block, bytes.length, block.length, (byte) 0);
        try {
            return MathTools.byteArraytoInt(cipher.doFinal(block));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return -1, which stands for the whole int range
     */
    public int getRange() {
        return -1;
    }
}
