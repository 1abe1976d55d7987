package com.lanvera.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t

/**
 * The pack hint for the chosen template, shown above the bottom action.
 */
@Composable
private fun ColumnScope.hintRow(plan: PlanInfo, templateState: MutableState<Template>) {
    // Follows the template being edited in templateState.
    Hint(
        packHint(plan, designTemplate(templateState)),
        Modifier.padding(bottom = 10.dp),
    )
}

/**
 * Saves the design through the screen's actions.
 */
private fun saveDesign(
    actions: Actions,
    repo: Repository,
    nav: Nav,
    business: Business,
    templateState: MutableState<Template>,
    mainState: MutableState<String>,
    accentState: MutableState<String>,
    blendState: MutableState<Boolean>,
    logoState: MutableState<String>,
    signatureState: MutableState<String>,
) {
    // The action gets the state holders themselves, not copies of their current values.
    actions.run(DesignSaveAction(repo, nav, business, templateState, mainState, accentState, blendState, logoState, signatureState))
}

@Composable
private fun designForm(
    business: Business,
    shown: Business,
    plan: PlanInfo,
    templateState: MutableState<Template>,
    mainState: MutableState<String>,
    accentState: MutableState<String>,
    blendState: MutableState<Boolean>,
    drawingState: MutableState<Boolean>,
    logoState: MutableState<String>,
    signatureState: MutableState<String>,
    pad: PaddingValues,
) {
    FormColumn(pad) {
        Hint(t("Used on every invoice, quote and receipt from {0}. Your other businesses keep their own.", business.name))

        // The choices come from shown, while a pick only writes templateState.
        TemplateChoice(shown, plan) { setDesignTemplate(templateState, it) }

        Heading(t("Colours"))
        // Offered only when the template's own colours differ from the current ones.
        val own = designTemplate(templateState).own
        // A null own hides the button; a difference in any one of main, accent or blend is enough
        // to show it.
        if (own != null && (own.first != designMain(mainState) || own.second != designAccent(accentState) || own.third != designBlend(blendState))) {
            OutlinedButton(
                onClick = { applyColors(own.first, own.second, own.third, mainState, accentState, blendState) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) { Text(t("Use your colours")) }
        }
        ColorChoices(designMain(mainState), designAccent(accentState), designBlend(blendState)) { m, a, b -> applyColors(m, a, b, mainState, accentState, blendState) }
        DesignPreview(shown)

        PictureChoice(
            t("Logo"), designLogo(logoState),
            t("A square or wide picture on a plain background works best.") +
                (if (!printsLogo(business)) " " + t("Your pack shows it in the app only.") else ""),
        ) { setDesignLogo(logoState, it) }

        // Drawing only turns drawingState on; a picked or drawn signature comes back through the
        // trailing lambda.
        PictureChoice(t("Signature"), designSignature(signatureState),
            t("Sign on the screen, or use a photo of your signature on white paper."),
            onDraw = { setDrawing(drawingState, true) },
        ) { setDesignSignature(signatureState, it) }
    }
}

/**
 * Writes main, accent and blend together, so the template's own colours and a pick from
 * ColorChoices both replace all three at once.
 */
private fun applyColors(
    a: String,
    b: String,
    c: Boolean,
    mainState: MutableState<String>,
    accentState: MutableState<String>,
    blendState: MutableState<Boolean>,
) {
    setDesignMain(mainState, a)
    setDesignAccent(accentState, b)
    setDesignBlend(blendState, c)
}
