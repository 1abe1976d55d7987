package com.lanvera.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.domain.t

/**
 * Body of the setup scaffold: a three-segment step bar above the current step's form. The form
 * slides in the direction of travel when the step changes.
 */
@Composable
private fun setupContent(
    step: MutableIntState,
    adding: Boolean,
    name: MutableState<*>,
    askName: Boolean,
    person: MutableState<*>,
    sells: MutableState<*>,
    phone: MutableState<*>,
    email: MutableState<*>,
    address: MutableState<*>,
    currency: MutableState<*>,
    business: Business,
    plan: PlanInfo,
    actions: Actions,
    template: MutableState<*>,
    main: MutableState<*>,
    accent: MutableState<*>,
    blend: MutableState<*>,
    pay: MutableState<*>,
    logo: MutableState<*>,
    pad: PaddingValues,
) {
    // Marking the padding as consumed keeps inset-aware children from applying the same insets
    // again.
    Column(
        Modifier
            .fillMaxSize()
            .padding(pad)
            .consumeWindowInsets(pad)
    ) {
        // The bar reads as one label to accessibility services instead of three boxes.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clearAndSetSemantics { contentDescription = t("Step {0} of 3", step.intValue) },
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Segment i is filled only when i < step, so step 0 fills none, step 2 fills the first
            // two, and step 3 fills all three.
            for (i in 0 until 3) {
                val full by animateFloatAsState(
                    if (i < step.intValue) 1f else 0f,
                    tween(450),
                    label = "step",
                )
                Box(
                    Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                ) {
                    // The fill width is the animated fraction of the track, and its own rounded
                    // shape keeps a partly filled end rounded.
                    Box(
                        Modifier
                            .fillMaxWidth(full)
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.primary, CircleShape)
                    )
                }
            }
        }
        // Moving to a higher step brings the new form in from the right by a third of its width
        // while the old one leaves to the left; a lower step mirrors this. At 900 px wide, the
        // offset is 300 px. The old form fades in 180 ms, faster than the new one's 300 ms.
        AnimatedContent(
            targetState = step.intValue,
            transitionSpec = {
                val way = if (targetState > initialState) 1 else -1
                (slideInHorizontally(tween(380)) { it / 3 * way } + fadeIn(tween(300)))
                    .togetherWith(slideOutHorizontally(tween(380)) { -it / 3 * way } + fadeOut(tween(180)))
            },
            label = "setup",
        ) { s ->
            FormColumn(PaddingValues()) {
                // The lambda's s is passed, not step.intValue, so the outgoing form keeps showing
                // its own step while it slides away instead of switching to the new one
                // mid-transition.
                setupContentBody(
                    s, adding, name, askName, person, sells, phone, email, address, currency,
                    business, plan, actions, template, main, accent, blend, pay, logo,
                )
            }
        }
    }
}
