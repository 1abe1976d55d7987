// A stand-in for the Android Keystore, which Robolectric lacks, for the tests and the start run:
// a java.security Provider named "AndroidKeyStore" with an in-memory KeyStore and an AES
// KeyGenerator that takes KeyGenParameterSpec, so data/KeystoreBox runs unchanged.
package com.lanvera.app.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

@Suppress("DEPRECATION")
class KeystoreStandIn : Provider("AndroidKeyStore", 1.0, "In-memory stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        // The app keeps no certificates in the keystore.
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }

    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw java.security.InvalidAlgorithmParameterException("KeyGenParameterSpec required")
            random?.let { this.random = it }
        }
        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("The Android Keystore needs a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        /** A new AES key, kept under the spec's alias. */
        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("Not initialised")
            // Without a key size in the spec this stub makes a 256-bit key, where the Android
            // Keystore defaults to 128 bits for AES.
            val bits = if (s.keySize > 0) s.keySize else 256
            // Only the spec's alias and key size are used, so its purposes, block modes and
            // paddings are not enforced as on a device; the key's bytes also stay readable through
            // getEncoded, unlike a real Keystore key, which gives null.
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            keys[s.keystoreAlias] = key
            return key
        }
    }

    companion object {
        /** The keys this "phone" holds, by alias. */
        private val keys = Collections.synchronizedMap(mutableMapOf<String, SecretKey>())

        /** Registers the stand-in once per class loader (Robolectric may load this class again). */
        fun install() {
            if (Security.getProvider("AndroidKeyStore")?.javaClass == KeystoreStandIn::class.java) return
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(KeystoreStandIn())
        }
    }
}
