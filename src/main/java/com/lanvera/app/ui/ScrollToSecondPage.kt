package com.lanvera.app.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

/** Animate the pager to the second page over 650 ms with an eased tween. */
suspend fun scrollToSecondPage(pager: PagerState) =
    pager.animateScrollToPage(
        page = 1,
        animationSpec = tween(durationMillis = 650, easing = FastOutSlowInEasing),
    )
