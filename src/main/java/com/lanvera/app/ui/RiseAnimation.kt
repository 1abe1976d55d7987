/*
 * Marks an item as seen, then animates its progress to 1 after a delay set by its position.
 */
package com.lanvera.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun riseAnimation(p: Animatable<Float, AnimationVector1D>, order: Int, seen: MutableState<Boolean>) {
    // Set before animating, so the flag is already true even if the animation is cancelled.
    seen.value = true
    // Delay is 45 ms per step of order, capped at order 10: order 3 waits 135 ms, order 12 waits
    // 450 ms.
    p.animateTo(1f, animationSpec = tween(520, delayMillis = order.coerceAtMost(10) * 45, easing = FastOutSlowInEasing))
}
