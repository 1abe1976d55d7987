package com.lanvera.app.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lanvera.app.domain.Report
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.ReportPaper

// Top bar action that saves the report for the selected period as CSV.
@Composable
private fun RowScope.saveButton(save: ManagedActivityResultLauncher<String, Uri?>, period: MutableState<Period>) {
    // The launch input is the suggested file name built from the period label; a label of "Q1"
    // gives "Lanvera Q1.csv".
    IconButton({ save.launch("Lanvera ${period.value.label}.csv") }) {
        Icon(Icons.Default.Save, null)
    }
}

@Composable
private fun pdfButton(sending: MutableState<Boolean>) {
    BottomAction(t("Get the PDF report")) {
        // This only sets the flag, so no PDF is built in this handler.
        sending.value = true
    }
}

@Composable
private fun reportsContent(
    pad: PaddingValues, ledger: State<Ledger>, period: MutableState<Period>, own: MutableState<Id?>, currencies: List<String>,
    currency: String, chosen: MutableState<String?>, paper: ReportPaper, span: Span, full: Boolean, r: Report
) {
    // The form is shown only once the ledger has loaded; until then a loading view takes its
    // place.
    if (!ledger.value.loaded) {
        Loading(pad)
    } else FormColumn(pad) {
        reportForm(period, own, currencies, currency, chosen, paper, span, full, r)
    }
}
