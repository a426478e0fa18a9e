/*
 * Encrypts a string with an RSA public key, given as Base64 X.509 text, and returns the ciphertext
 * as single-line Base64. A null or empty plaintext or key returns null. Every exception from key
 * parsing or encryption is logged and also becomes null, so callers must check for null instead of
 * catching.
 */
@file:JvmName("RsaEncryptor")

package com.dorveria.handshake.feature.maskedball.model.chat

import android.util.Base64
import com.dorveria.handshake.common.DebugLog
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

@JvmOverloads
fun encryptWithRsa(
    plainText: String?,
    rsaPublicKeyStr: String = ""
): String? {
    if (plainText.isNullOrEmpty() || rsaPublicKeyStr.isEmpty()) return null
    return try {
        val keyFactory = KeyFactory.getInstance("RSA")
        val encodedKey = Base64.decode(rsaPublicKeyStr, Base64.DEFAULT)
        val publicKey = keyFactory.generatePublic(X509EncodedKeySpec(encodedKey))
        // PKCS#1 padding limits plaintext to the key size minus 11 bytes. Longer input throws
        // IllegalBlockSizeException, which turns into null.
        val cipher = Cipher.getInstance("RSA/None/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // Kotlin encodes the text as UTF-8 here.
        val bytes = plainText.toByteArray()
        val encryptedData = cipher.doFinal(bytes)
        Base64.encodeToString(encryptedData, Base64.NO_WRAP)
    } catch (e: NoSuchAlgorithmException) {
        DebugLog.debug("", e.message)
        null
    } catch (e: InvalidKeySpecException) {
        DebugLog.debug("", e.message)
        null
    } catch (e: NoSuchPaddingException) {
        DebugLog.debug("", e.message)
        null
    } catch (e: BadPaddingException) {
        DebugLog.debug("", e.message)
        null
    } catch (e: IllegalBlockSizeException) {
        DebugLog.debug("", e.message)
        null
    } catch (e: Exception) {
        DebugLog.debug("", e.message)
        null
    }
}
