package com.lanvera.app.domain

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Interface strings keyed by their English text. */
object Words {
    @Volatile
    var language: Language = Language.ENGLISH
        private set

    @Volatile
    internal var table: Map<String, String> = emptyMap()
        private set

    /** Other languages live in `/lang/<code>.json`; English is the keys themselves. */
    fun load(language: Language): Map<String, String> {
        if (language == Language.ENGLISH) return emptyMap()
        // With no file for the language, every phrase stays in English.
        val stream = Words::class.java.getResourceAsStream("/lang/${language.code}.json")
            ?: return emptyMap()
        return stream.use {
            Json.decodeFromString(
                MapSerializer(String.serializer(), String.serializer()).nullable,
                it.readBytes().decodeToString(),
            )
        } ?: emptyMap()
    }

    fun use(to: Language) {
        if (to != language) {
            // Table before language, so a thread that reads the new language also finds its table.
            table = load(to)
            language = to
        }
    }
}

/**
 * The interface in the active language, with its placeholders filled in.
 *
 * A phrase with several numbers in it takes them by place: write `{0}` where the first one
 * goes and `{1}` where the second goes, so a translation can set them wherever its sentence
 * puts them.
 */
fun t(english: String, vararg args: Any?): String {
    val said = Words.table[english] ?: english
    if (args.isEmpty()) return said

    // A slot with no matching argument is filled with nothing.
    return slot.replace(said) { args.getOrNull(it.groupValues[1].toInt())?.toString().orEmpty() }
}

/**
 * One digit only, so slots run {0} to {9}; {10} is left as written.
 */
private val slot = Regex("\\{(\\d)\\}")
