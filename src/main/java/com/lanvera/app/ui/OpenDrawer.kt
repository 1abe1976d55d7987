/*
 * Suspends until the given navigation drawer finishes its open animation.
 */
package com.lanvera.app.ui

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawer: DrawerState) {
    drawer.open()
}
