/*
 * Whether a business sells services, goods or both, with derived labels.
 */
package com.lanvera.app.domain

enum class Sells(val en: String) {
    SERVICES("Services"), GOODS("Goods"), BOTH("Both");

    val label: String get() = t(en)
}
