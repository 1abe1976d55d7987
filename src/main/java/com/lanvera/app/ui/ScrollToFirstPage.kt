package com.lanvera.app.ui

import androidx.compose.foundation.pager.PagerState

/** Animate the pager back to the first page with the default animation. */
suspend fun scrollToFirstPage(pager: PagerState) = pager.animateScrollToPage(0)
