/*
 * DES text encryption: encrypting returns Base64 without line breaks, decrypting takes Base64 and
 * returns UTF-8 text.
 */
package com.base.library.encryption.symmetric

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * DES（ECB、PKCS5填充）加解密，密文为Base64文本；失败返回null
 */
object DESUtil {
    /**
     * Any mode other than DECRYPT_MODE encrypts; a key under 8 bytes, null data or bad ciphertext
     * throws and yields null.
     */
    fun des(data: String?, key: String, mode: Int): String? = try {
        val secret = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, secret) }
        if (mode == Cipher.DECRYPT_MODE) String(cipher.doFinal(Base64.decode(data!!, Base64.DEFAULT)), Charsets.UTF_8)
        else Base64.encodeToString(cipher.doFinal(data!!.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }
}
