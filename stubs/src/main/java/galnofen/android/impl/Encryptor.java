// Stand-in for the bundled SDK's core: reversible scrambling of stored values with a per-app key.
package galnofen.android.impl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Encryptor {

    private final byte[] key;

    public Encryptor(String secret) {
        key = secret.getBytes(StandardCharsets.UTF_8);
    }

    public String encrypt(String plain) {
        return plain == null ? null : Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String cipher) {
        return cipher == null ? null : new String(xor(Base64.decode(cipher, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
        return bytes;
    }
}
