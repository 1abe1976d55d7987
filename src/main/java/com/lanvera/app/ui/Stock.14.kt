package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.lanvera.app.data.Business
import com.lanvera.app.data.Place
import com.lanvera.app.domain.t

@Composable
fun PlacesScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    val places by work.places.collectAsStateWithLifecycle(null)
    val levels by work.levels.collectAsStateWithLifecycle(emptyList())
    val services by graph.repo.services.collectAsStateWithLifecycle(emptyList())
    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    // Editing needs both a managing role and a plan with "inventory"; a business with no plan
    // counts as lacking it.
    val manage = cloud.role.canManage && planOf(business)?.has("inventory") == true
    val actions = rememberActions()
    var editing by remember { mutableStateOf<Place?>(null) }
    Screen(
        title = t("Shops and stores"),
        onBack = nav::back,
        actions = { if (manage) AddAction { editing = Place(business.id, "", "") } },
    ) {
        // Until the first list of places arrives, places is null and nothing is listed, the same
        // as an empty list.
        Panel {
            (places ?: emptyList()).forEach { place ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = Sizes.rowHeight),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = place.name,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // A blank address is allowed on save, so its line is hidden rather than
                        // left empty.
                        if (place.address.isNotBlank()) {
                            Text(
                                text = place.address,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(top = Spacing.xxs),
                            )
                        }
                    }
                    if (place.archived) {
                        Text(
                            modifier = Modifier.padding(start = Spacing.sm),
                            text = t("Closed"),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Row {
                        if (manage) {
                            TextButton(
                                onClick = { editing = place },
                                modifier = Modifier.heightIn(min = Sizes.rowHeight),
                            ) {
                                Text(t("Edit"))
                            }
                        }
                    }
                }
            }
        }
    }
    editing?.let { currentEditing ->
        var name by remember(currentEditing.id) { mutableStateOf(currentEditing.name) }
        var address by remember(currentEditing.id) { mutableStateOf(currentEditing.address) }
        // A place already in the list is edited, anything else is new.
        val exists = (places ?: emptyList()).any { it.id == currentEditing.id }
        // A place whose id equals the business id is always titled as an edit and never offers
        // closing or reopening.
        val label = if (exists || currentEditing.id == business.id) {
            t("Edit place")
        } else {
            t("New place")
        }
        Sheet(
            title = label,
            onCancel = { editing = null },
        ) {
            Column(
                modifier = Modifier
                    .imePadding()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Field(
                    label = t("Name"),
                    value = name,
                    placeholder = t("For example: Osu shop"),
                    onValue = { name = it.take(60) },
                )
                Field(
                    label = t("Address"),
                    value = address,
                    minLines = 2,
                    onValue = { address = it.take(300) },
                )
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (exists && currentEditing.id != business.id) {
                        OutlinedButton(
                            onClick = {
                                actions.run {
                                    // The choice follows the archived flag from when the sheet was
                                    // opened, not a later list update. Name and address changes
                                    // typed in the sheet are not saved by this button.
                                    if (currentEditing.archived) {
                                        work.reopenPlace(currentEditing.id)
                                    } else {
                                        work.closePlace(currentEditing.id)
                                    }
                                }
                                editing = null
                            },
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 52.dp),
                        ) {
                            Text(
                                if (currentEditing.archived) t("Open it again") else t("Close it")
                            )
                        }
                    }
                    // copy keeps every other field of the edited place, so saving never changes
                    // whether it is closed.
                    Button(
                        onClick = {
                            actions.run { work.savePlace(currentEditing.copy(name = name, address = address)) }
                            editing = null
                        },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 52.dp),
                        enabled = name.isNotBlank(),
                    ) {
                        Text(t("Save"))
                    }
                }
            }
        }
    }
}
