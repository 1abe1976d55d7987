/*
 * Builds the design-editing screen: local Compose state holds the edited template, colors,
 * gradient, logo and signature, each seeded from the given Business. On every recomposition
 * applyDesignEdits folds those edits into a preview Business, which the template picker and the
 * signature image read. The bottom bar either saves the edits or, when the plan locks the chosen
 * template, sends the user to the plan page. SignatureControl offers device signing only when the
 * plan grants it, and the signing dialog is drawn outside the screen body while the signing flag
 * is set.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t

@Composable
fun DesignScreen(nav: Nav, business: Business) {
    val repo = LocalGraph.current.repo
    val actions = rememberActions()
    // Values held with rememberSaveable survive activity recreation. logoData and signatureData
    // below use plain remember, so after recreation they restart from the business's stored
    // values.
    var template by rememberSaveable { mutableStateOf(business.template) }
    var color by rememberSaveable { mutableStateOf(business.brandColor) }
    var accent by rememberSaveable { mutableStateOf(business.accentColor) }
    var gradient by rememberSaveable { mutableStateOf(business.gradient) }
    var logoData by remember { mutableStateOf(business.logoData) }
    var signatureData by remember { mutableStateOf(business.signatureData) }
    var signing by rememberSaveable { mutableStateOf(false) }
    // A template with extras is locked unless the plan opens it.
    val plan = planOf(business)
    // A null plan counts as not opening the template. A template with extra 2 and no plan gives
    // locked = true, while a template with extra 0 is never locked.
    val locked = template.extra > 0 && !(plan?.opens(template) ?: false)
    // The business is passed as both the comparison base and the copy base, so the preview always
    // shows the selected template: if it equals business.template, then b.template is that same
    // value.
    val preview = applyDesignEdits(business, template, color, accent, gradient, logoData, signatureData, business)

    Screen(
        t("Design"), nav::back,
        bottom = {
            if (locked) {
                // While the template is locked, saving is not offered at all; the only action
                // leads to the plan route.
                BottomAction(
                    t("See the packs"),
                    leadIcon = { lockedPlanIcon(plan, template) },
                    onClick = { nav.open("plan") },
                )
            } else {
                // Disabled while actions.busy is true. The save receives the current local edits,
                // not the preview object.
                BottomAction(
                    t("Save design"),
                    enabled = !actions.busy,
                    onClick = {
                        saveDesign(
                            actions, repo, nav, business, template, color, accent,
                            gradient, logoData, signatureData,
                        )
                    },
                )
            }
        },
    ) { pad ->
        val scope = LocalDesignScope.current
        Column(
            Modifier.scaffoldPadding(pad).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(Spacing.item),
        ) {
            scope.Logo(plan, logoData)
            Text(t("Accent"), style = LanveraType.label, color = LanveraColors.Muted)
            PrefabPalette(accent, "accent") { accent = it }
            Text(t("Main color"), style = LanveraType.label, color = LanveraColors.Muted)
            PrefabPalette(color, "main") { color = it }
            scope.DesignSelector(plan, gradient, color, accent) { gradient = it }
            scope.TemplatePicker(plan, template, preview, business.language, business.currency)
            SignatureControl(
                plan = plan,
                signatureData = signatureData,
                color = color,
                elegant = preview.useElegantFont,
                signing = signing,
                onSign = { signing = true },
                onClear = { signatureData = "" },
            )
        }
    }

    // The dialog is placed after Screen, outside its layout, and stays shown until onDone clears
    // the flag. onSaved updates only the local signatureData, which the next save passes on.
    if (signing) {
        SignatureDialog(
            color = color,
            onDone = { signing = false },
            onSaved = { signatureData = it },
        )
    }
}

/**
 * Folds the screen's in-memory design edits over a base business to build the
 * preview: only the fields a design controls move. The template stays the
 * base's unless a different one was picked on this screen.
 */
internal fun applyDesignEdits(
    business: Business,
    template: Template,
    color: String,
    accent: String,
    gradient: Boolean,
    logoData: String,
    signatureData: String,
    b: Business,
): Business {
    // Compares against the first argument, not b: when the picked template matches the base
    // business's template, the copy keeps b's template.
    val pickedPack = template != business.template
    return b.copy(
        brandColor = color,
        accentColor = accent,
        gradient = gradient,
        template = if (pickedPack) template else b.template,
        logoData = logoData,
        signatureData = signatureData,
    )
}

@Composable
private fun SignatureControl(
    plan: PlanInfo?,
    signatureData: String,
    color: String,
    elegant: Boolean,
    signing: Boolean,
    onSign: () -> Unit,
    onClear: () -> Unit,
) {
    // A null plan fails this check, so users without a plan see the fence notice instead.
    if (plan?.has(Entitlement.DRAW_SIGNATURE) == true) {
        Card(onClick = onSign) {
            Row(
                Modifier.padding(16.dp).heightIn(min = 56.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(LanveraIcons.Draw, null, tint = LanveraColors.Ink)
                Spacer(Modifier.width(12.dp))
                Text(t("Sign from your device"))
            }
        }
        // An empty string means there is no signature. Clearing sets it to empty, which hides this
        // row.
        if (signatureData.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SignatureImage(
                    main = color, data = signatureData, elegant = elegant,
                    scale = UiScale.PRESENTATION,
                    modifier = Modifier.heightIn(max = 80.dp).padding(8.dp),
                )
                TextButton(onClick = onClear) {
                    Text(t("Replace or clear"), color = LanveraColors.Ink)
                }
            }
        }
    } else {
        FenceNotice(
            t("Signing from your device is a pack feature. You will see it closed before a page opens."),
            t("See the packs"),
            onAction = {},
        )
    }
}
