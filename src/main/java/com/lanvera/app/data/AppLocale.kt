package com.lanvera.app.data

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import com.lanvera.app.domain.Language
import com.lanvera.app.domain.Words
import java.util.Locale

/**
 * Which language the app is rendered in — its own, or the device's.
 */
object AppLocale {
    /**
     * This is read again on every access. Resources.getSystem() reflects the device's
     * configuration rather than any locale the app layers on.
     */
    private val system: Locale
        get() = Resources.getSystem().configuration.locales[0]

    /** The language in force: saved choice, else the device, else English. */
    private fun chosen(context: Context): Language =
        Prefs.language(context) ?: Language.of(system.language) ?: Language.ENGLISH

    /**
     * The locale in force: the device's own when its language matches,
     * otherwise the chosen language with the device's region.
     *
     * Arabic comes out in Latin digits.
     */
    private fun locale(context: Context): Locale {
        val language = chosen(context)
        val base = if (system.language == language.code) system else {
            val builder = Locale.Builder().setLanguage(language.code)
            // If the builder rejects the device's region, it is dropped and the locale carries the
            // language only.
            runCatching { builder.setRegion(system.country) }
            builder.build()
        }
        return if (language == Language.ARABIC) {
            // The "nu" keyword set to "latn" makes number formatting use the digits 0 to 9.
            Locale.Builder().setLocale(base).setUnicodeLocaleKeyword("nu", "latn").build()
        } else base
    }

    /** Sets the copy language for [Words] and the process default locale. */
    fun apply(context: Context) {
        Words.use(chosen(context))
        Locale.setDefault(locale(context))
    }

    /**
     * A configuration carrying only the locale, to be layered over the
     * system configuration.
     */
    fun layer(context: Context): Configuration =
        Configuration().apply {
            // Undefined, so the layered configuration keeps the user's font size.
            fontScale = 0f
            // Configuration.setLocale also sets the layout direction, so right-to-left languages
            // mirror the layout.
            setLocale(locale(context))
        }
}
