package com.lanvera.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.Graph
import kotlinx.coroutines.async

// Runs the block in the graph's scope so it is not cancelled with the caller.
suspend fun <T> Graph.steady(block: suspend () -> T): T =
    scope.async { block() }.await()

@Composable
fun Welcome() {
    val graph = localGraph.current

    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    var intro by rememberSaveable { mutableStateOf(!graph.prefs.introSeen) }
    var step by rememberSaveable { mutableIntStateOf(0) }

    // -1 = intro · 0 = welcome · 9 = sign in · others show the setup flow
    val s = if (intro) -1 else step
    // System back is caught only on sign in, where it returns to welcome like the back arrow;
    // elsewhere it passes through.
    BackHandler(enabled = s == 9) { step = 0 }

    AnimatedContent(
        targetState = s,
        transitionSpec = {
            (fadeIn(tween(350, delayMillis = 90)) + scaleIn(tween(450), initialScale = 0.94f))
                .togetherWith(fadeOut(tween(160)))
        },
        label = "welcome",
    ) { n ->
        when {
            n == -1 -> Intro {
                // The pref keeps the intro hidden on later launches. The local flag switches the
                // screen now, because the pref is read only when this state is first created.
                graph.prefs.introSeen = true
                intro = false
            }

            n == 9 -> Screen(title = "", onBack = { step = 0 }) { pad ->
                FormColumn(pad) {
                    // A live session that needs no fresh sign-in goes to joining, which then
                    // enters setup at step 1; otherwise the sign-in form shows.
                    if (cloud.session != null && !cloud.needsSignIn) JoinPanel { step = 1 }
                    else SignIn()
                }
            }

            n == 0 -> WelcomeStart(
                problem = cloud.problem,
                onSetup = { step = 1 },
                onSignIn = { step = 9 },
            )

            else -> Setup(1, false) { step = 0 }
        }
    }
}
