package com.galvivo.base

import android.util.Base64
import com.galvivo.core.Crypto.HashType
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object Crypto {
    private fun digest(hashType: HashType, bytes: ByteArray): ByteArray =
        MessageDigest.getInstance(hashType.algorithm).digest(bytes)

    /** The hash of bytes as lowercase hex. */
    @JvmStatic fun createHash(hashType: HashType, bytes: ByteArray): String =
        digest(hashType, bytes).joinToString("") { "%02x".format(it) }

    /**
     * AES (ECB, PKCS5 padding) of bytes under a key made of the hash of the key text (its first
     * 16 bytes); the cipher text comes back Base64 encoded with the given android.util.Base64
     * flags, or null when encryption fails.
     */
    @JvmStatic fun encryptAES(hashType: HashType, key: String, bytes: ByteArray, base64Flags: Int): ByteArray? =
        runCatching {
            val secret = SecretKeySpec(digest(hashType, key.toByteArray(Charsets.UTF_8)).copyOf(16), "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, secret) }
            Base64.encode(cipher.doFinal(bytes), base64Flags)
        }.getOrNull()
}
