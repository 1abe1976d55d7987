package com.lanvera.app.data

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * A [SecretBox] on the Android Keystore: AES-GCM with a key that is made there once and never
 * leaves it. Sealed text is the IV followed by the cipher text, in Base64.
 */
class KeystoreBox(private val alias: String = "lanvera.secrets") : SecretBox {

    private fun key(): SecretKey {
        val store = KeyStore.getInstance(PROVIDER).apply { load(null) }
        (store.getKey(alias, null) as? SecretKey)?.let { return it }
        // First use on this phone: the key is made inside the keystore.
        val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        gen.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        return gen.generateKey()
    }

    override fun seal(text: String?): String {
        val cipher = Cipher.getInstance(MODE)
        // The keystore picks a fresh IV for every seal.
        cipher.init(Cipher.ENCRYPT_MODE, key())
        val sealed = cipher.doFinal(text.orEmpty().toByteArray())
        return Base64.getEncoder().encodeToString(cipher.iv + sealed)
    }

    /** Null for null, and for text this box can no longer open (a lost key, a damaged value). */
    override fun open(sealed: String?): String? = sealed?.let {
        runCatching {
            val bytes = Base64.getDecoder().decode(it)
            val cipher = Cipher.getInstance(MODE)
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, bytes, 0, IV))
            String(cipher.doFinal(bytes, IV, bytes.size - IV))
        }.getOrNull()
    }

    private companion object {
        const val PROVIDER = "AndroidKeyStore"
        const val MODE = "AES/GCM/NoPadding"
        // GCM's IV length in bytes.
        const val IV = 12
    }
}
