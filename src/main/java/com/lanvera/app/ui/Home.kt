package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Menu
import androidx.compose.material.icons.twotone.Payments
import androidx.compose.material.icons.twotone.PersonAdd
import androidx.compose.material.icons.twotone.ReceiptLong
import androidx.compose.material.icons.twotone.RequestQuote
import androidx.compose.material.icons.twotone.Storefront
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t

/**
 * The first screen of a business: quick ways to make an invoice, a quote, a receipt or a client,
 * what clients owe, and the latest documents.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    val menu = LocalMenu.current
    // Issued documents with money still to come, in the business's currency.
    val owed = remember(ledger) {
        ledger.documents.filter { it.display.isOwed() && it.doc.currency == business.currency }.sumOf { it.balance }
    }
    Scaffold(
        Modifier.backdrop(),
        topBar = {
            TopAppBar(
                title = { Text(business.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(menu) { Icon(Icons.TwoTone.Menu, t("Menu")) } },
                actions = { BellButton(nav) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
        snackbarHost = { SnackbarHost(LocalSnackbar.current) },
        containerColor = Color.Transparent,
    ) { pad ->
        FormColumn(pad) {
            Text(
                if (cloud.displayName.isBlank()) t("Welcome") else t("Hello, {0}", cloud.displayName),
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.rise(),
            )
            Row(Modifier.fillMaxWidth().rise(1), horizontalArrangement = Arrangement.SpaceEvenly) {
                RoundAction(Icons.TwoTone.ReceiptLong, t("Invoice"), Modifier.weight(1f)) { nav.newDocument(DocType.INVOICE) }
                RoundAction(Icons.TwoTone.RequestQuote, t("Quote"), Modifier.weight(1f)) { nav.newDocument(DocType.QUOTE) }
                RoundAction(Icons.TwoTone.Payments, t("Receipt"), Modifier.weight(1f)) { nav.newReceipt() }
                RoundAction(Icons.TwoTone.PersonAdd, t("Client"), Modifier.weight(1f)) { nav.editClient() }
            }
            Panel(Modifier.rise(2), onClick = { nav.documents(Filter.UNPAID.name) }) {
                Hint(t("Clients owe you"))
                RollingAmount(owed, business.currency, style = MaterialTheme.typography.displaySmall)
            }
            if (!ledger.loaded) Loading()
            else if (ledger.documents.isEmpty()) EmptyState(
                Icons.TwoTone.Storefront, t("Nothing here yet"),
                t("Your invoices and quotes will be listed here."),
                t("Make an invoice"), { nav.newDocument(DocType.INVOICE) },
            )
            else {
                Heading(t("Latest"))
                Panel(Modifier.rise(3), padding = 0.dp) {
                    for (row in ledger.documents.take(5)) RecordRow(
                        row.clientName.ifBlank { t("No client") },
                        row.doc.number ?: t("Draft"),
                        Money.format(row.doc.total, row.doc.currency),
                        badge = { Slip(row.display) },
                        onClick = { nav.document(row.doc.id) },
                    )
                }
                TextButton({ nav.documents("") }) { Text(t("See all")) }
            }
        }
    }
}
