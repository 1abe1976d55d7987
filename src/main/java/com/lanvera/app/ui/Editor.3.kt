package com.lanvera.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t

/**
 * The rows of a line panel: each item's name, its code, quantity, unit price and discount,
 * and its net amount. Rows are divided by a line and open the item for editing when [onEdit] is set.
 */
@Composable
internal fun LinesPanelContent(
    items: List<LineItem>,
    currency: String,
    onEdit: ((LineItem) -> Unit)?
) {
    Column(modifier = Modifier.animateContentSize()) {
        items.forEachIndexed { index, item ->
            if (index > 0) {
                // Drawn only before rows after the first, so dividers sit between rows and never
                // above the first or below the last.
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 14.dp),
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
            // The click modifier comes before padding so the touch area covers the whole padded
            // row; with a null onEdit the row has no click action or label.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (onEdit != null) Modifier.clickable(
                        onClickLabel = t("Edit item")
                    ) { onEdit(item) } else Modifier)
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight gives this column the leftover width, so the net amount keeps its
                // natural width at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.name, fontWeight = FontWeight.Medium)
                    val code = item.code
                    // A blank code adds nothing, so the hint never starts with a bare separator.
                    val codePart = if (code.isBlank()) "" else "$code \u00b7 "
                    // Trimming drops the trailing space when the unit is empty.
                    val quantityPart = (Money.quantity(item.quantityMilli) + " " + item.unit).trim()
                    val pricePart = Money.format(item.unitPrice, currency, false)
                    var discountPart = ""
                    // Only a positive discount is shown; zero or less adds no text.
                    if (item.discountBp > 0) {
                        discountPart = t(", less {0}%", Money.percent(item.discountBp))
                    }
                    Hint(codePart + quantityPart + " \u00d7 " + pricePart + discountPart)
                }
                Text(
                    Money.format(item.net, currency, false),
                    fontWeight = FontWeight.SemiBold,
                    style = LocalTextStyle.current.merge(figures)
                )
            }
        }
    }
}
