package com.ixnodor.agent.app.encryption;

import com.ixnodor.agent.app.config.ConfigModel;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES-128 for the encrypted request bodies. The key is the MD5 digest of the app key, which the
 * collector also knows; each message is AES/CBC/PKCS5Padding under a random IV, sent as
 * Base64(IV + cipher text) without line breaks.
 */
public class AES128Encode {

    private static final AES128Encode instance = new AES128Encode();

    public static AES128Encode getInstance() {
        return instance;
    }

    private AES128Encode() {
    }

    public String encrypt(byte[] data) throws Exception {
        String appKey = ConfigModel.getInstance().getAppKey();
        byte[] key = MessageDigest.getInstance("MD5").digest((appKey == null ? "" : appKey).getBytes("UTF-8"));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
