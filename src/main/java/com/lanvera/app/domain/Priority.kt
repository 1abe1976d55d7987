/*
 * Three priority levels, each with an English name and derived label.
 */
package com.lanvera.app.domain

enum class Priority(val en: String) {
    HIGH("High"), NORMAL("Normal"), LOW("Low");

    val label: String get() = t(en)
}
