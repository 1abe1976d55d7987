/*
 * Holds three choices, each with English text en; label passes en through t on every read.
 */
package com.lanvera.app.ui

import com.lanvera.app.domain.t

enum class Left(val en: String) {
    ALL("All"), LOW("Running low"), NONE("None left");

    val label get() = t(en)
}
