package com.lanvera.app.ui

import androidx.compose.runtime.staticCompositionLocalOf
import com.lanvera.app.Graph

/** The app's graph, provided once by [AppRoot] for every screen below it. */
val LocalGraph = staticCompositionLocalOf<Graph> { error("No Graph: provide LocalGraph at the root") }

/** The same as [LocalGraph], under the name some screens use. */
@get:JvmName("getLocalGraphLower")
val localGraph get() = LocalGraph
