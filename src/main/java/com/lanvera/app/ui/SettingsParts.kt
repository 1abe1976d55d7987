/*
 * Builds a picture panel and sample data from the user's business settings. PictureChoice decodes
 * the stored picture data and offers draw, pick and remove actions that all report back through
 * callbacks. sampleDocument assembles an invoice whose line items depend on what the business
 * sells. sampleReceipt builds on that invoice, reusing its snapshots, number and total. packHint
 * picks a message from the plan. User-facing strings go through t, with {0} and {1} filled from
 * the arguments.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.data.Document
import com.lanvera.app.data.Payment
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t
import com.lanvera.app.share.Pictures
import java.time.LocalDate

/** A panel that shows a stored picture and lets the user draw, pick or remove it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PictureChoice(
    label: String,
    data: String,
    hint: String,
    onDraw: (() -> Unit)? = null,
    onChange: (String) -> Unit,
) {
    // Decoded again only when the stored picture data changes.
    val picture = remember(data) { Pictures.decode(data)?.asImageBitmap() }
    Panel {
        Text(label, style = MaterialTheme.typography.titleSmall)
        Hint(hint)
        // A null result from decoding shows no image, and the buttons below then read as for an
        // empty picture.
        if (picture != null) {
            Image(
                picture,
                t("{0} picture", label),
                Modifier.padding(top = 12.dp)
                    .height(72.dp)
                    .background(Color.White, MaterialTheme.shapes.extraSmall)
                    .padding(6.dp),
                contentScale = ContentScale.Fit,
            )
        }
        FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (onDraw != null) {
                Button(onDraw) {
                    Text(if (picture == null) t("Draw it") else t("Draw again"))
                }
            }
            // The same onChange callback serves both choosing a new picture and removing the
            // current one.
            PictureButton(if (picture == null) t("Choose picture") else t("Change"), onPick = onChange)
            if (picture != null) {
                // The lambda is remembered per onChange, so recomposition does not create a new
                // one while the callback stays the same. Removing passes an empty string to
                // onChange.
                TextButton(onClick = remember(onChange) { { onChange("") } }) {
                    Text(t("Remove"))
                }
            }
        }
    }
}

fun sampleDocument(b: Business): Document {
    val service = LineItem("1", name = t("Brand design"), description = t("Logo, colours and guidelines"),
        quantityMilli = 1000L, unitPrice = 250000L)
    val good = LineItem("2", name = t("Printed T-shirts"), description = t("Cotton, two colours"),
        unit = "pieces", quantityMilli = 12000L, unitPrice = 8500L, code = "TS-012")
    // The line items follow b.sells. BOTH lists the design service and the T-shirts. SERVICES
    // pairs the service with social media posts, and GOODS pairs the T-shirts with canvas bags.
    // For example, Sells.GOODS gives items "2" and "4".
    val products = when (b.sells) {
        Sells.BOTH -> listOf(service, good)
        Sells.SERVICES -> listOf(service, LineItem("3", name = t("Social media posts"), unit = "posts",
            quantityMilli = 12000L, unitPrice = 8500L))
        Sells.GOODS -> listOf(good, LineItem("4", name = t("Canvas bags"), unit = "pieces",
            quantityMilli = 30000L, unitPrice = 4200L, code = "CB-030"))
    }
    // The number is invoicePrefix plus "-0042", so a prefix of "INV" gives "INV-0042". A blank
    // business name is replaced so the sample never shows an empty name. withTotals() runs after
    // the items are set.
    return Document("sample", b.id, DocType.INVOICE, DocStatus.ISSUED, "${b.invoicePrefix}-0042",
        clientId = "c", clientSnapshot = ClientSnapshot("Jane Foods Ltd", "Jane Doe", "jane@example.com", "", "12 Example Road, Sampletown"),
        businessSnapshot = b.snapshot().let { if (it.name.isBlank()) it.copy(name = t("Your business")) else it },
        items = products, emptyList(), currency = b.currency, issueDate = LocalDate.of(2026, 1, 5),
        dueDate = LocalDate.of(2026, 1, 19), notes = t("Thank you for your business.")).withTotals()
}

fun sampleReceipt(b: Business): Payment {
    val doc = sampleDocument(b)
    // The !! assertions rely on sampleDocument passing a client snapshot, a business snapshot and
    // a number. The amount equals the invoice total, so the sample receipt pays the invoice in
    // full.
    return Payment("sample", b.id, "${b.receiptPrefix}-0042", doc.id, "c",
        clientSnapshot = doc.clientSnapshot!!, businessSnapshot = doc.businessSnapshot!!,
        invoiceNumber = doc.number!!, invoiceTotal = doc.total, 0L,
        t("Payment for invoice {0}", doc.number), amount = doc.total,
        currency = b.currency, method = Method.MOBILE_MONEY,
        reference = "MP260112.1045", paidOn = LocalDate.of(2026, 1, 12), receivedBy = "Jane")
}

fun packHint(plan: PlanInfo?, d: Template): String {
    // A null plan, or a null result from packFor, falls back to the general message about Growth
    // and Scale.
    val p = plan?.packFor(d)
    return if (p != null) t("The {0} design comes with the {1}.", d.label, p)
    else t("Premium designs come with the Growth and Scale packs.")
}
