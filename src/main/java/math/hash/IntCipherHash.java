package math.hash;

import java.security.GeneralSecurityException;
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
        System.arraycopy(MathTools.intToByteArray(key), 0, block, 0, 4);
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
