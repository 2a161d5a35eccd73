/*
 * Derives key bytes from a password the way keys were once made with the "SHA1PRNG" random of the
 * platform's old crypto provider, seeded with the password before its first read, so that files
 * encrypted with such keys still open. That random gave, for its n-th 20-byte block (n from 0), the
 * SHA-1 of the seed followed by n as a big-endian 64-bit number; the key is the first bytes of the
 * blocks in order. Insecure by design: only for reading such old files.
 */
package com.htc.contacts.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class InsecureSHA1PRNGKeyDerivator {

    private InsecureSHA1PRNGKeyDerivator() {
    }

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        byte[] key = new byte[keySizeInBytes];
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            for (long counter = 0, done = 0; done < keySizeInBytes; counter++) {
                sha1.update(seed);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    sha1.update((byte) (counter >>> shift));
                }
                byte[] block = sha1.digest();
                int n = (int) Math.min(block.length, keySizeInBytes - done);
                System.arraycopy(block, 0, key, (int) done, n);
                done += n;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return key;
    }
}
