package com.lanvera.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.Period
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.statement
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.printStatement
import com.lanvera.app.share.Messages
import java.time.LocalDate

@Composable
fun rememberOwnSpan(today: LocalDate): MutableState<Span> {
    // Saves the span as two ISO date strings, from at index 0 and to at index 1, so a custom range
    // survives recreation. Restore must read them in the same order.
    val saver = listSaver<Span, String>(
        save = { listOf(it.from.toString(), it.to.toString()) },
        restore = { Span(LocalDate.parse(it[0]), LocalDate.parse(it[1])) },
    )
    return rememberSaveable(stateSaver = saver) {
        // Defaults to the first of the current month through today. On the 17th that gives the 1st
        // to the 17th.
        mutableStateOf(Span(today.withDayOfMonth(1), today))
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun StatementScreen(nav: Nav, business: Business, clientId: String) {
    val repo = localGraph.current.repo
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    val client = repo.clients.collectAsStateWithLifecycle(emptyList()).value
        .firstOrNull { it.id == clientId }
    // Returns before any of the remembered state below is created. Period, span and currency
    // defaults are only set up once both the client and the ledger have loaded.
    if (client == null || !ledger.loaded) {
        Screen(t("Statement"), nav::back) { p ->
            Box(
                Modifier.fillMaxSize().padding(p).padding(Sp.lg),
                contentAlignment = Alignment.TopCenter,
            ) { Text(t("Nothing to show here."), style = type.bodyMd, color = c.inkSecondary) }
        }
        return
    }

    val today = repo.today()
    var period by rememberSaveable { mutableStateOf(Period.ALL) }
    var own by rememberOwnSpan(today)

    val currency = client.currency
    val issued = ledger.documents.filter { it.doc.clientId == clientId && it.doc.status == DocStatus.ISSUED }
    // The client's currency comes first, or the business currency if the client's is blank. After
    // it come the currencies of issued documents, with duplicates dropped. The list is never
    // empty, and first() is the default. With a blank client currency, business EUR and documents
    // in USD and EUR, the list is [EUR, USD].
    val currencies = (listOf(currency.ifBlank { business.currency }) + issued.map { it.doc.currency }).distinct()
    var chosenCurrency by rememberSaveable { mutableStateOf(currencies.first()) }
    // A saved choice can drop out of the list when the ledger changes, so the first currency is
    // used instead.
    val active = if (chosenCurrency in currencies) chosenCurrency else currencies.first()
    var sending by rememberSaveable { mutableStateOf(false) }

    val span = period.span(today = today, own = own)
    val stmt = remember(ledger, active, span) { statement(ledger, clientId, active, span) }
    // Rebuilt whenever the statement is, which already depends on the active currency.
    val print = remember(stmt, client, business, span) {
        printStatement(stmt, business, client, active, span, today)
    }

    Screen(
        title = t("Statement"),
        onBack = nav::back,
        actions = {
            SquareButton(Icons.Outlined.Send, t("Send"), { sending = true }, primary = true)
        },
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p)) {
        ClientAvatar(
            client,
            modifier = Modifier
                .padding(horizontal = Sp.lg)
                .padding(bottom = Sp.xs)
                .size(Token.md),
        )
        when {
            // The empty message separates "never billed" (all time) from "nothing in the chosen
            // range".
            stmt.entries.isEmpty() -> EmptyState(
                title = if (period == Period.ALL) t("Nothing billed yet.") else t("No activity in this period."),
                subtitle = tf(
                    "Once you send invoices to {client}, the activity shows up here.",
                    "client" to client.name,
                ),
                icon = Icons.Outlined.Description,
                modifier = Modifier.padding(top = Sp.s3x),
            )
            else -> {
                val pageState = rememberLazyListState()
                val headerStride = c.outline.copy(alpha = 0.1f)
                LazyColumn(
                    state = pageState,
                    contentPadding = PaddingValues(bottom = Token.xl),
                    modifier = Modifier
                        .fillMaxSize()
                        .playfulDrawer(pageState, headerStride)
                        .pageScrollHandlers(sync = false, swipe = false),
                ) {
                    // The header stays pinned while entries scroll. Its near-opaque background
                    // keeps rows from showing through.
                    stickyHeader {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .background(c.background.copy(alpha = 0.96f)),
                        ) {
                            // The switcher only appears when the client has activity in more than
                            // one currency.
                            if (currencies.size > 1) {
                                CurrencySwitcher(
                                    selected = active,
                                    options = currencies,
                                    select = { chosenCurrency = it },
                                    modifier = Modifier.padding(horizontal = Sp.lg).padding(top = Sp.sm),
                                )
                            }
                            Box(Modifier.padding(horizontal = Sp.lg).padding(top = Sp.sm, bottom = Sp.sm)) {
                                PeriodSelector(
                                    period = period,
                                    own = own,
                                    select = { period = it },
                                    adopt = { own = it },
                                )
                            }
                        }
                    }

                    item {
                        StatementSummary(stmt)
                        Spacer(Modifier.height(Sp.md))
                    }
                    // Keys must be unique document ids, because the list rejects duplicate keys.
                    // They keep each row's state with its document.
                    items(stmt.entries, key = { it.docId }) { entry ->
                        EntryRow { drag, raised ->
                            StatementEntryCard(
                                entry = { print.open(entry) },
                                drag = drag,
                                raised = raised,
                            )
                        }
                    }
                }
            }
        }
        }
    }

    // The sheet sits outside the screen content. The sending flag is saveable, so an open sheet is
    // restored after recreation. The share text uses the closing balance in the active currency.
    if (sending) {
        SendSheet(
            title = t("Send statement"),
            print = print,
            business = business,
            shareText = Messages.statement(client, business, stmt.closing, active),
            phone = client.phone,
            email = client.email,
            onDismiss = { sending = false },
        )
    }
}
