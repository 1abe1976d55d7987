/*
 * Suspends until the given navigation drawer finishes its close animation.
 */
package com.lanvera.app.ui

import androidx.compose.material3.DrawerState

suspend fun closeDrawer(drawer: DrawerState) {
    drawer.close()
}
