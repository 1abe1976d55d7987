package com.lanvera.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t

/** Top-bar overflow menu with the stock screen's navigation options. */
@Composable fun RowScope.StockMenuActions(paid: Boolean, menu: MutableState<Boolean>, several: Boolean, role: Role, nav: Nav) {
    // Unpaid users get no menu at all, and returning here emits nothing into the top bar.
    if (!paid) return
    Box {
        IconButton({ menu.value = true }) { Icon(Icons.TwoTone.MoreVert, t("Options")) }
        // Visibility follows menu, so tapping outside must reset it to false.
        DropdownMenu(menu.value, onDismissRequest = { menu.value = false }) {
            // Menu entry that closes the menu before running its action.
            @Composable fun option(label: String, act: () -> Unit) =
                DropdownMenuItem({ Text(label) }, { menu.value = false; act() })
            // Moving between places is offered only when several is true and the role can write;
            // the other two entries show for every paid role.
            if (several && role.canWrite) option(t("Move between places")) { nav.open("transfer") }
            option(t("Stock history")) { nav.open("stockhistory") }
            option(t("Shops and stores")) { nav.open("places") }
        }
    }
}

/** FAB: add an item. */
@Composable fun StockAddButton(paid: Boolean, role: Role, kept: List<*>, adding: MutableState<Boolean>) {
    // With an empty kept list, no write permission or no payment, no button is shown.
    if (paid && role.canWrite && kept.isNotEmpty())
        Fab(t("Add item"), Icons.TwoTone.Add) { adding.value = true }
}
