package com.ixvevio.core.licensing;

import com.goterl.lazysodium.LazySodium;
import com.goterl.lazysodium.LazySodiumJava;
import com.goterl.lazysodium.SodiumJava;
import com.goterl.lazysodium.interfaces.Box;

/**
 * Opens a libsodium crypto_box (crypto_box_open_easy) through lazysodium-java, which loads the
 * libsodium shipped in its jar.
 */
final class LibsodiumNativeWrapper {

    private static LazySodiumJava sodium;

    private LibsodiumNativeWrapper() {
    }

    /**
     * All four arguments are hex: the sender's public key and the receiver's secret key (32 bytes
     * each), the 24-byte nonce and the cipher text (message plus 16-byte MAC). Returns the message
     * bytes, or throws when the box cannot be opened.
     */
    static byte[] decrypt(String publicKey, String secretKey, String nonce, String cipherText) throws Exception {
        byte[] pk = LazySodium.toBin(publicKey);
        byte[] sk = LazySodium.toBin(secretKey);
        byte[] n = LazySodium.toBin(nonce);
        byte[] c = LazySodium.toBin(cipherText);
        if(pk.length != Box.PUBLICKEYBYTES || sk.length != Box.SECRETKEYBYTES || n.length != Box.NONCEBYTES || c.length < Box.MACBYTES) {
            throw new Exception("Wrong key, nonce or cipher text length");
        }

        byte[] message = new byte[c.length - Box.MACBYTES];
        if(!sodium().cryptoBoxOpenEasy(message, c, c.length, n, pk, sk)) {
            throw new Exception("crypto_box_open_easy failed");
        }
        return message;
    }

    /**
     * Loads libsodium on first use. A load failure is an Error in lazysodium and JNA; it is turned
     * into an Exception, which is what Decoder catches.
     */
    private static synchronized LazySodiumJava sodium() throws Exception {
        if(sodium == null) {
            try {
                sodium = new LazySodiumJava(new SodiumJava());
            } catch (LinkageError e) {
                throw new Exception("libsodium could not be loaded", e);
            }
        }
        return sodium;
    }
}
