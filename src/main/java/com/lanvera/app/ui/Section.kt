package com.lanvera.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** One top-level screen of navigation. [en] is the English label. */
class Section(val route: String, val en: String, val icon: ImageVector)
