package org.galteza.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calculate the SHA-1 hash of a sequence of bytes, with the same methods as {@link MD5}
 */
public class SHA1 {

    private final MessageDigest digest;

    /**
     * Create a new SHA-1 calculation object
     */
    public SHA1() {
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new Error(e);
        }
    }

    /**
     * Process a single byte
     * @param b the byte
     */
    public void update(int b) {
        // Only the low 8 bits of b are hashed.
        digest.update((byte)b);
    }

    /**
     * Process some bytes
     * @param in the bytes
     * @param offset the offset of the first byte to process
     * @param length the number of bytes to process
     */
    public void update(byte[] in, int offset, int length) {
        digest.update(in, offset, length);
    }

    /**
     * Process a number of bytes
     * @param in the bytes
     */
    public void update(byte[] in) {
        update(in, 0, in.length);
    }

    /**
     * Return the hash as a 20 byte array
     * @return the hash
     */
    public byte[] getValue() {
        // digest() also resets, so the next update starts a new hash.
        return digest.digest();
    }

    /**
     * Reset the state of the object, to calculate another value
     */
    public void reset() {
        digest.reset();
    }
}
