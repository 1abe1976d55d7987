/*
 * Wraps the screens in a modal side menu and adds a sheet for switching business. WithMenu keeps
 * the drawer state, a coroutine scope that opens and closes the drawer, and a saveable switching
 * flag. The open lambda reaches the screens through LocalMenu. Tapping a section closes the drawer
 * and calls nav.tab only when the route differs from currentTab. Tapping the business header sets
 * switching. The sheet then collects the businesses and cloud state, and closing it also closes
 * the drawer.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.AddBusiness
import androidx.compose.material.icons.twotone.BarChart
import androidx.compose.material.icons.twotone.Home
import androidx.compose.material.icons.twotone.Inventory2
import androidx.compose.material.icons.twotone.LocalShipping
import androidx.compose.material.icons.twotone.Payments
import androidx.compose.material.icons.twotone.People
import androidx.compose.material.icons.twotone.ReceiptLong
import androidx.compose.material.icons.twotone.Settings
import androidx.compose.material.icons.twotone.ShoppingCart
import androidx.compose.material.icons.twotone.UnfoldMore
import androidx.compose.material.icons.twotone.Warehouse
import androidx.compose.material.icons.twotone.Workspaces
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t
import kotlinx.coroutines.launch

/** The top-level screens, in menu order. A route here is a tab: moving between two fades. */
val sections: List<Section> = listOf(
    Section("home", "Home", Icons.TwoTone.Home),
    Section("documents", "Invoices and quotes", Icons.TwoTone.ReceiptLong),
    Section("clients", "Clients", Icons.TwoTone.People),
    Section("services", "Services and goods", Icons.TwoTone.Inventory2),
    Section("orders", "Orders", Icons.TwoTone.ShoppingCart),
    Section("suppliers", "Suppliers", Icons.TwoTone.LocalShipping),
    Section("stock", "Stock", Icons.TwoTone.Warehouse),
    Section("projects", "Projects", Icons.TwoTone.Workspaces),
    Section("expenses", "Expenses", Icons.TwoTone.Payments),
    Section("reports", "Reports", Icons.TwoTone.BarChart),
    Section("settings", "Settings", Icons.TwoTone.Settings),
)

/** Opens the menu; a no-op outside [WithMenu]. */
val LocalMenu = staticCompositionLocalOf<() -> Unit> { {} }

/**
 * The side menu around the screens: the business on top (tap to switch or add one), then
 * [sections] with [currentTab] marked. It slides out by gesture on a tab, or by [LocalMenu].
 */
@Composable
fun WithMenu(nav: Nav, business: Business, currentTab: String?, content: @Composable () -> Unit) {
    val graph = LocalGraph.current
    val drawer = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // This is saveable, so an open business sheet stays open after recreation. True shows the
    // sheet, which is composed below the drawer.
    var switching by rememberSaveable { mutableStateOf(false) }
    // The lambda is remembered per drawer so LocalMenu keeps one value across recompositions.
    // Because LocalMenu is a static composition local, a new lambda would recompose all the
    // content. The trailing Unit makes the lambda return Unit, not the launched Job, so it fits ()
    // -> Unit.
    val open = remember(drawer) { { scope.launch { openDrawer(drawer) }; Unit } }
    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet {
                // The column scrolls so the header and every section stay reachable on a short
                // screen.
                Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) {
                    // The business on top; a tap offers the others and a new one.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { switching = true }
                            .heightIn(min = 72.dp)
                            .padding(horizontal = 8.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BusinessFace(business, 48.dp)
                        // weight(1f) gives the name the room between the face and the switch icon.
                        // A long name is cut with an ellipsis after two lines.
                        Text(business.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium,
                            maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Icon(Icons.TwoTone.UnfoldMore, t("Switch business"))
                    }
                    // On an inner screen currentTab is null. No item then shows as selected, and
                    // every tap navigates, because no route equals null.
                    for (s in sections) {
                        NavigationDrawerItem(
                            label = { Text(t(s.en)) },
                            selected = s.route == currentTab,
                            onClick = {
                                scope.launch { closeDrawer(drawer) }
                                if (s.route != currentTab) nav.tab(s.route)
                            },
                            icon = { IconTile(s.icon, 32.dp) },
                        )
                    }
                }
            }
        },
        drawerState = drawer,
        // Off an inner screen the edge swipe belongs to the screen; an open menu always closes.
        gesturesEnabled = currentTab != null || drawer.isOpen,
    ) {
        CompositionLocalProvider(LocalMenu provides open, content = content)
    }
    // The business list and cloud state are collected only while switching is true. They stop when
    // the sheet closes.
    if (switching) {
        // The current business is the starting value, so the sheet lists at least that one before
        // the repository emits.
        val businesses by graph.repo.businesses.collectAsStateWithLifecycle(listOf(business))
        val cloud = graph.prefs.cloud.collectAsStateWithLifecycle()
        // This clears switching and also closes the drawer, so a pick or a dismiss goes straight
        // back to the screen. Unit keeps the type () -> Unit.
        val close = { switching = false; scope.launch { closeDrawer(drawer) }; Unit }
        Sheet(t("Your businesses"), close, scrolls = false) {
            // The sheet does not scroll (scrolls = false). Using weight with fill = false lets the
            // list shrink to its rows but never grow past the sheet's height.
            LazyColumn(Modifier.weight(1f, fill = false)) {
                // Rows are keyed by business id. Each row gets the shared close, the current
                // business and the cloud state.
                items(
                    businesses.size,
                    BusinessSheetItemKey({ it.id }, businesses),
                    BusinessSheetItemContentType(BusinessSheetItemDefaultKey, businesses),
                ) { i -> BusinessSheetItemContent(businesses, i, business, close, graph, cloud) }
                item {
                    // The add row comes after every business in the list.
                    SheetRow(Icons.TwoTone.AddBusiness, t("Add a business")) {
                        // close() runs first, so the sheet is gone and the drawer is closing when
                        // the new-business screen opens.
                        close()
                        nav.open("newbusiness")
                    }
                }
            }
        }
    }
}
