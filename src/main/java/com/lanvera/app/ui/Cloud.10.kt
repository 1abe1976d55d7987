package com.lanvera.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t

/** Business names as one phrase, the last one joined with "and". */
private fun names(list: List<Business>): String {
    val names = list.map { it.name }
    // An empty list gives "" and a single name is returned alone, so "and" never appears without a
    // name on each side.
    if (names.size < 2) return names.joinToString()
    // For names A, B and C, the first argument is "A, B" (default ", " separator) and the second
    // is "C".
    return t("{0} and {1}", names.dropLast(1).joinToString(), names.last())
}

@Composable
private fun JoinAnother() {
    val g = localGraph.current
    val actions = rememberActions()
    // rememberSaveable keeps the open state and the typed code across configuration changes.
    var open by rememberSaveable { mutableStateOf(false) }
    var code by rememberSaveable { mutableStateOf("") }
    if (!open) {
        TextButton(
            onClick = { open = true },
            modifier = Modifier.heightIn(min = 48.dp),
        ) { Text(t("+ Join another")) }
        return
    }
    Panel {
        Field(t("Invite code"), code, capitalization = KeyboardCapitalization.Characters) { code = it }
        // Disabled while busy so a second join cannot start before the first finishes.
        Button(
            onClick = { actions.run { g.join(code) } },
            enabled = code.isNotBlank() && !actions.busy,
            modifier = Modifier.padding(top = 8.dp).fillMaxWidth().heightIn(min = 48.dp),
        ) { Text(t("Join")) }
    }
}
