/*
 * Edits a business's footer note and contact lines. It keeps one saveable text state for the note
 * and one for each `Contact` entry, and rebuilds the encoded `socials` string from them on every
 * recomposition. A debounced copy of the business feeds the preview. Saving writes only the note
 * and socials onto the repository's current business, then navigates back. `ContactSign` draws
 * each contact's marker by fitting `Signs` outlines onto a themed disc and turning them into
 * Compose paths.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Contact
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Outline
import com.lanvera.app.pdf.Signs
import kotlinx.coroutines.delay

// Replays the outline's move, line, cubic and close operations into a Compose path.
private fun Outline.path(): Path = Path().apply {
    for (op in ops) {
        // A 'C' op takes six coordinates: two control points, then the end point. Any kind other
        // than C, L or M closes the subpath.
        when (op.kind) {
            'C' -> cubicTo(op.at[0], op.at[1], op.at[2], op.at[3], op.at[4], op.at[5])
            'L' -> lineTo(op.at[0], op.at[1])
            'M' -> moveTo(op.at[0], op.at[1])
            else -> close()
        }
    }
}

// The marker of a `Contact` in the theme colours: a primary disc with the sign drawn on it
// in on-primary ink, holes drawn in the disc colour.
@Composable
private fun ContactSign(c: Contact, size: Dp = 36.dp) {
    val back = MaterialTheme.colorScheme.primary
    val ink = MaterialTheme.colorScheme.onPrimary
    Canvas(Modifier.size(size)) {
        val px = this.size.width
        // The margins are 0.19 + 0.62 + 0.19 = 1, so the glyph is centred. For a 108 px disc, k =
        // 108 × 0.62 / 24 = 2.79 and inset = 20.52.
        val k = px * 0.62f / 24f      // 24-unit glyph art fitted to ~62 % of the disc
        val inset = px * 0.19f
        drawCircle(back)
        for (part in Signs.of(c)) {
            val p = part.outline.moved(k, inset, inset).path()
            // Holes are painted in the disc colour, so they read as cut-outs from the ink.
            val color = if (part.hole) back else ink
            // A positive weight strokes the outline, with the width scaled by the same k as the
            // glyph. A zero or negative weight fills it.
            if (part.weight > 0f) drawPath(p, color, style = Stroke(part.weight * k))
            else drawPath(p, color)
        }
    }
}

/** Edits the footer note and the contact lines printed at the bottom of documents. */
@Composable
fun FooterScreen(nav: Nav, business: Business) {
    val c = LocalGraph.current
    val repo = c.repo
    val actions = rememberActions()
    var note by rememberSaveable { mutableStateOf(business.footerNote) }
    // The parsed contacts only seed the per-field states below, so a plain `remember` is enough
    // here.
    val contacts = remember { Contact.read(business.socials).toMap() }
    // `key(it)` gives each contact its own saveable slot, so a value stays paired with its
    // contact. A contact missing from the parsed map starts as "".
    var values = Contact.entries.map { key(it) { it to rememberSaveable { mutableStateOf(contacts[it] ?: "") } } }
    // The preview follows the edits after a short delay.
    var shown by remember { mutableStateOf(business) }
    val socials = Contact.write(values.associate { (c, s) -> c to s.value })
    // Any edit to the note or a contact changes a key and restarts this effect, which cancels the
    // pending delay. The preview therefore updates only after 350 ms without edits.
    LaunchedEffect(note, socials) {
        delay(350)
        shown = business.copy(footerNote = note.trim(), socials = socials)
    }
    Screen(t("Page footer"), nav::back, bottom = {
        BottomAction(t("Save footer"), !actions.busy) {
            actions.run {
                // The business is re-read here instead of using the one passed in, so every other
                // field comes from the repository's current copy.
                repo.saveBusiness(repo.currentBusiness().copy(footerNote = note.trim(), socials = socials))
                // Navigation happens only after the save call inside `actions.run` returns.
                nav.back()
            }
        }
    }) { pad ->
        FormColumn(pad) {
            Hint(t("Printed at the bottom of every invoice, quote, receipt and other document from {0}. Leave empty what you do not want to show.", business.name))
            // The note is capped at 300 characters. The three-line limit in the placeholder is not
            // enforced here.
            Field(t("Your message"), note, placeholder = t("For example your opening hours, return policy or a thank you. Up to three lines are printed."), minLines = 3) { note = it.take(300) }
            Heading(t("Social media and contacts"))
            values.forEach { (c, s) ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    ContactSign(c)
                    // Phone and WhatsApp share the phone keyboard, and contacts not listed get
                    // plain text.
                    val kb = when (c) {
                        Contact.PHONE, Contact.WHATSAPP -> KeyboardType.Phone
                        Contact.EMAIL -> KeyboardType.Email
                        Contact.WEBSITE -> KeyboardType.Uri
                        else -> KeyboardType.Text
                    }
                    val cap = if (c == Contact.LOCATION) KeyboardCapitalization.Words else KeyboardCapitalization.None
                    // Each contact value is cut to 80 characters.
                    Field(c.label, s.value, Modifier.weight(1f), placeholder = t("Like {0}", c.like), keyboardType = kb, capitalization = cap) { s.value = it.take(80) }
                }
            }
            Heading(t("Preview"))
            DesignPreview(shown)
        }
    }
}
