package com.lanvera.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Service
import com.lanvera.app.domain.t

// Sheet content of the service picker: a search field and the services that match it.
@Composable
private fun ColumnScope.ServicePickerContent(
    services: List<Service>,
    price: (Service) -> Long,
    currency: String,
    searchState: MutableState<String>,
    onNew: () -> Unit,
    onPick: (Service) -> Unit
) {
    SearchField(
        value = searchState.value,
        label = t("Search items"),
        onChange = remember(searchState) {
            { searchState.value = it }
        }
    )
    // Passing fresh lambdas on each call invalidates the remembered content every time.
    LazyColumn(
        modifier = Modifier.weight(1f, false).padding(vertical = 8.dp),
        content = remember(services, price, currency, searchState, onNew, onPick) {
            {
                // The new-item row always comes first, even when no service matches.
                item { SheetRow(Icons.TwoTone.Add, t("New item"), t("A service or a product"), onClick = onNew) }
                // Read inside the list content rather than above it, so each keystroke refreshes
                // the rows while the remembered lambda and its keys stay unchanged.
                val q = searchState.value
                // Hide archived services; match the search against name, category and code.
                val filtered = services.filter {
                    !it.archived && listOf(it.name, it.category, it.code).any { s ->
                        s.contains(q, ignoreCase = true)
                    }
                }
                // Keys are service ids, so ids must be unique among the filtered services, since
                // LazyColumn rejects duplicate keys.
                items(filtered.size, key = { filtered[it].id }) { i ->
                    val s = filtered[i]
                    SheetRow(
                        Icons.TwoTone.Inventory2,
                        s.name,
                        "${price(s)} $currency",
                        onClick = { onPick(s) }
                    )
                }
            }
        }
    )
}
