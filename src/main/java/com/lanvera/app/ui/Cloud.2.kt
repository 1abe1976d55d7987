package com.lanvera.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.lanvera.app.R
import com.lanvera.app.domain.t

// ─── Auth: start screen ──────────────────────────────────────────────────────
@Composable private fun WelcomeStart(problem: String, onSetup: () -> Unit, onSignIn: () -> Unit) {
    // The hero takes whatever height the lower panel leaves, because the panel is capped at 440dp
    // and the hero is weighted.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Hero: white rounded logo mark over the brand background
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(bottomStart = 44.dp, bottomEnd = 44.dp))
                .background(Brand.hero),
            contentAlignment = Alignment.Center,
        ) {
            // Drawn first so it sits behind the logo tile; matchParentSize does not change the
            // hero's own size.
            Waves(Modifier.matchParentSize())
            // The tile is square and sized from the hero's height: 70% of it, capped at 210dp. On
            // short screens it shrinks with the hero instead of overflowing.
            Box(
                Modifier
                    .statusBarsPadding()
                    .rise()
                    .sizeIn(maxWidth = 210.dp, maxHeight = 210.dp)
                    .fillMaxHeight(0.70f)
                    .aspectRatio(1f, matchHeightConstraintsFirst = true)
                    .background(Color.White, RoundedCornerShape(56.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // At 0.84 the image leaves an 8% margin on each side, so a 210dp tile shows about
                // a 176dp mark.
                Image(painterResource(R.drawable.logo_mark), "Lanvera",
                    Modifier.fillMaxSize(0.84f))
            }
        }
        Column(
            Modifier.heightIn(max = 440.dp).navigationBarsPadding().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The weight bounds this column's height so long text or a problem message scrolls
            // here, while both buttons stay visible below.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(t("Invoices and receipts your clients take seriously"),
                    style = MaterialTheme.typography.headlineMedium, modifier = Modifier.rise(1))
                Text(t("Set up in two minutes. Works without internet, and you can add more businesses at any time."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.rise(2))
                // A blank or whitespace-only problem shows nothing.
                if (problem.isNotBlank()) {
                    Text(
                        problem, color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            MainButton(t("Set up my business"), modifier = Modifier.rise(3).padding(top = 14.dp), onClick = onSetup)
            TextButton(onClick = onSignIn,
                modifier = Modifier.rise(4).fillMaxWidth().heightIn(min = 48.dp)) {
                Text(t("Sign in to an existing account"))
            }
        }
    }
}
