/*
 * Replays a ripple by restarting a progress value at 0 and animating it to 1.
 */
package com.lanvera.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun liquidRipple(ripple: Animatable<Float, AnimationVector1D>) {
    // Snapping to 0 first makes each call play the full ripple, even if one is already running.
    ripple.snapTo(0f)
    // Waits 170 ms, then runs 1300 ms with a fast start and slow finish.
    ripple.animateTo(1f, animationSpec = tween(1300, delayMillis = 170, easing = LinearOutSlowInEasing))
}
