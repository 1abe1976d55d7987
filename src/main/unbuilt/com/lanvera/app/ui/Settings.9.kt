/*
 * Shows a colour pair chooser: a row of preset pairs from Tint.presets and two wells, one for the
 * main tone and one for the accent, each showing its swatch and code. It holds no colour of its
 * own, since main, accent and blend come from the caller, so a choice shows only once the caller
 * passes the new values back in. The remembered picking value records which well opened
 * ToneDialog, and confirming reports a new pair through onChange. Dismissing resets picking to 0,
 * which removes the dialog.
 */
package com.lanvera.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.scale
import com.lanvera.app.pdf.Tint
import java.io.ByteArrayOutputStream
import kotlin.math.max

/** Preset colour pairs plus two wells – main and accent – each shows its colour and opens the picker. */
@Composable
fun ColorChoices(
    main: String,
    accent: String,
    blend: Boolean,
    onChange: (String, String, Boolean) -> Unit,
) {
    // Any value other than 0 shows the dialog below, and there every value except 1 is treated as
    // the accent.
    var picking by remember { mutableIntStateOf(0) } // 0 = none, 1 = main, 2 = accent
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Choosing a preset replaces both colours and keeps the current blend.
            Tint.presets.forEach { (a, b) ->
                val size by animateDpAsState(if (main == a && accent == b) 40.dp else 32.dp)
                // Only the first colour of a pair is drawn, so presets that share a main colour
                // look alike. The size marks the chosen pair: when main equals a and accent equals
                // b the dot grows to 40dp, but matching main alone leaves it at 32dp.
                Box(
                    modifier = Modifier
                        .size(size)
                        .clip(CircleShape)
                        .background(Color(Tint.parse(a)))
                        .clickable { onChange(a, b, blend) },
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            /** A labelled button that shows its swatch; tapping opens the picker. */
            @Composable
            fun well(
                label: String,
                hex: String,
                which: Int,
            ) {
                // weight(1f) comes from the enclosing Row's scope, which is why well is declared
                // inside the Row's content. It gives both wells equal width, and heightIn keeps
                // them from shrinking below 60dp.
                Surface(
                    onClick = { picking = which },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 60.dp),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .background(Color(Tint.parse(hex)), CircleShape),
                        )
                        Column {
                            Text(
                                label,
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // The hex value stays on one line even in a narrow well.
                            Text(
                                hex,
                                softWrap = false,
                                maxLines = 1,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
            // The which values 1 and 2 must match the values the dialog code below reads for main
            // and accent.
            well("Main tone", main, 1)
            well("Accent", accent, 2)
        }
    }
    // title reuses the well's label, and initial hands the dialog the code of the colour being
    // edited, so it opens on what that well shows.
    if (picking != 0) {
        ToneDialog(
            title = if (picking == 1) "Main tone" else "Accent",
            initial = if (picking == 1) main else accent,
            onConfirm = {
                if (picking == 1) {
                    // Only the colour being edited changes, and blend is passed through unchanged.
                    onChange(it, accent, blend)
                } else {
                    // This branch covers picking == 2, the accent well.
                    onChange(main, it, blend)
                }
            },
            onDismiss = { picking = 0 },
        )
    }
}
