/*
 * Three theme choices, each holding an English name that label passes through t.
 */
package com.lanvera.app.data

import com.lanvera.app.domain.t

enum class ThemeMode(val en: String) {
  SYSTEM("Auto"), LIGHT("Light"), DARK("Dark");

  val label: String get() = t(en)
}
