/*
 * Chooses what the app shows on top of the composition: the opening screen, the lock screen, a
 * loading view, the welcome flow when no business exists, or the main app for the current
 * business. AppRoot turns the repository's business flow into a Start state and checks opening,
 * then locked, then that state. Main builds the navigation controller, the route table and its
 * transitions inside the menu, and opens any pending target stored in the graph. The graph, the
 * snackbar host and the client logo map reach the screens through composition locals, not
 * parameters.
 */
package com.lanvera.app.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lanvera.app.Graph
import com.lanvera.app.R
import com.lanvera.app.data.Business
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.t
import kotlinx.coroutines.flow.map

/**
 * Opening takes precedence over the lock, and the lock over the business state, so the lock screen
 * never appears while opening is true.
 */
@Composable
fun AppRoot(graph: Graph, locked: Boolean, unlock: () -> Unit, canLock: () -> Boolean, opening: Boolean, onOpened: () -> Unit) {
    // Remembered once, so the snackbar host and its queue survive recomposition and are shared by
    // every screen through LocalSnackbar.
    val snackbar = remember { SnackbarHostState() }
    CompositionLocalProvider(LocalGraph provides graph, LocalSnackbar provides snackbar) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // The mapped flow is remembered so recomposition does not build a new flow and restart
            // collection. State is Start.Loading until the first emission, then Start.Ready, whose
            // business may be null, which leads to Welcome below.
            val start by remember { graph.repo.business.map { Start.Ready(it) } }.collectAsStateWithLifecycle(Start.Loading)
            // The opening screen is told it is ready as soon as the business flow has emitted
            // once, even if that emission holds no business.
            if (opening) Opening(ready = start !is Start.Loading, onDone = onOpened)
            else if (locked) LockScreen(unlock)
            else when (val s = start) {
                is Start.Ready -> if (s.business != null) {
                    val bizId = s.business.id
                    // Keyed by the business id, so the sync runs once per business and runs again
                    // only when the id changes.
                    LaunchedEffect(bizId) { syncActiveBusiness(graph, s) }
                    // Collected only while a business exists, and starts as an empty list until
                    // the repository emits.
                    val clients by graph.repo.clients.collectAsStateWithLifecycle(emptyList())
                    // Recomputed only when the client list changes, and clients with empty logo
                    // data are left out. For example, three clients where only one has a logo give
                    // a map with one entry.
                    val logos = remember(clients) { clients.filter { it.logoData.isNotEmpty() }.associate { it.id to it.logoData } }
                    // Keying on the business id throws away all state below when the business
                    // changes, including the nav controller in Main, so a new business starts with
                    // a fresh back stack at home.
                    key(s.business.id) { CompositionLocalProvider(LocalLogos provides logos) {
                        // A Box lets the banner be drawn over Main instead of beside it.
                        Box(Modifier, Alignment.TopStart) {
                            Main(s.business, canLock)
                            // Notice banner shown over every screen.
                            NoticeBanner()
                        }
                    } }
                } else Welcome()
                else -> Loading()
            }
        }
    }
}

@Composable
private fun LockScreen(unlock: () -> Unit) {
    LaunchedEffect(Unit) { unlock() }   // ask for unlock as soon as the lock screen shows
    Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(32.dp)) {
        Image(painterResource(R.drawable.logo_mark), null, Modifier.rise().size(132.dp))
        Text(t("Lanvera is locked"), Modifier.padding(vertical = 20.dp), style = MaterialTheme.typography.titleLarge)
        // The effect above runs only when the lock screen enters composition, so this button is
        // how a dismissed unlock prompt is asked for again.
        MainButton(t("Unlock"), onClick = unlock)
    }
}

/** The live app: navigation host, route table and menu. */
@Composable
private fun Main(business: Business, canLock: () -> Boolean) {
    // Provided by AppRoot, so Main must only be composed inside that provider.
    val graph = LocalGraph.current
    // Holds a pending navigation request, or null, which the effect at the end of Main consumes.
    val pendingTarget by graph.target.collectAsStateWithLifecycle()
    val controller = rememberNavController()
    // Remembered per controller, so every screen receives the same Nav for this back stack.
    val nav = remember(controller) { Nav(controller) }
    val backEntry by controller.currentBackStackEntryAsState()
    // Moves between two tab roots fade in place; other moves slide or scale.
    val slideTween = tween<IntOffset>(420, easing = FastOutSlowInEasing)
    val fadeTween = tween<Float>(260)
    val heroTween = tween<Float>(420, easing = FastOutSlowInEasing)
    // Going back, the returning screen grows in and the leaving one slides out.
    WithMenu(nav, business, currentTab = backEntry.let { if (it == null) "home" else it.tabOf() }) {
    // The fade path applies only when tabOf gives a tab for both the start and the end screen. Tab
    // fades delay the fade in by 60 ms while the old tab fades out in 110 ms. A forward slide
    // starts a third of the width away, so on a 1080 px wide screen it starts 360 px to the right.
    NavHost(navController = controller, startDestination = "home",
        enterTransition = { if (initialState.tabOf() != null && targetState.tabOf() != null) fadeIn(tween(240, 60)) + scaleIn(heroTween, 0.96f)
            else slideInHorizontally(slideTween) { it / 3 } + fadeIn(fadeTween) },
        exitTransition = { if (initialState.tabOf() != null && targetState.tabOf() != null) fadeOut(tween(110))
            else scaleOut(heroTween, targetScale = 0.94f) + fadeOut(fadeTween) },
        popEnterTransition = { if (initialState.tabOf() != null && targetState.tabOf() != null) fadeIn(tween(240, 60)) + scaleIn(heroTween, 0.96f)
            else scaleIn(heroTween, initialScale = 0.94f) + fadeIn(fadeTween) },
        popExitTransition = { if (initialState.tabOf() != null && targetState.tabOf() != null) fadeOut(tween(110))
            else slideOutHorizontally(slideTween) { it / 3 } + fadeOut(fadeTween) }) {
        composable("home") { HomeScreen(nav, business) }
        // Without a filter argument the screen receives an empty string.
        composable("documents?filter={filter}",
            arguments = listOf(navArgument("filter") { defaultValue = "" })) { DocumentsScreen(nav, it.arguments?.getString("filter").orEmpty()) }
        composable("clients") { ClientsScreen(nav, business) }
        composable("services") { ServicesScreen(nav, business) }
        composable("notices") { NoticesScreen(nav) }
        composable("settings") { SettingsScreen(nav, canLock) }
        composable("formats") { FormatsScreen(nav, business) }
        composable("noticesettings") { NoticeSettingsScreen(nav) }
        composable("signature") { SignatureScreen(nav, business) }
        // A stars value that is missing or not a number becomes 0.
        composable("feedback?stars={stars}") { FeedbackScreen(nav, it.arguments?.getString("stars")?.toIntOrNull() ?: 0) }
        composable("rate") { RateScreen(nav) }
        composable("share") { ShareScreen(nav) }
        composable("privacy") { PrivacyScreen(nav) }
        composable("about") { AboutScreen(nav) }
        // The id comes from the path and is required. The type must name a DocType constant, since
        // valueOf throws for any other name, and INVOICE is used when it is absent. The client
        // defaults to an empty string.
        composable("editor/{id}?type={type}&client={client}") {
            val o = it.arguments!!; EditorScreen(nav, business, o.getString("id")!!, DocType.valueOf(o.getString("type") ?: "INVOICE"), o.getString("client") ?: "", it.savedStateHandle)
        }
        // Path arguments always exist once this pattern matches, which is what every !! on an id
        // relies on.
        composable("document/{id}") { DocumentScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("pay/{id}") { PayScreen(nav, it.arguments!!.getString("id")!!) }
        composable("receipt/{id}") { ReceiptScreen(nav, business, it.arguments!!.getString("id")!!) }
        // The entry's savedStateHandle is passed so the screen keeps its state bound to this back
        // stack entry.
        composable("newreceipt?client={client}") { NewReceiptScreen(nav, business, it.arguments?.getString("client").orEmpty(), it.savedStateHandle) }
        composable("client/{id}") { ClientScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("clientedit/{id}") { ClientEditScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("serviceedit/{id}") { ServiceEditScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("reports") { ReportsScreen(nav, business) }
        composable("business") { BusinessScreen(nav, business) }
        composable("design") { DesignScreen(nav, business) }
        composable("footer") { FooterScreen(nav, business) }
        composable("taxes") { TaxesScreen(nav, business) }
        composable("recurring") { RecurringScreen(nav) }
        composable("activity") { ActivityScreen(nav) }
        composable("account") { AccountScreen(nav, business) }
        composable("team") { TeamScreen(nav, business) }
        composable("correct/{id}") { CorrectScreen(nav, it.arguments!!.getString("id")!!) }
        composable("correction/{id}") { CorrectionScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("statement/{id}") { StatementScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("expenses") { ExpensesScreen(nav, business) }
        // Project and order are optional query values and come through as empty strings when they
        // are not given.
        composable("expense/{id}?project={project}&order={order}") {
            val e = it.arguments!!
            ExpenseScreen(nav, business, e.getString("id")!!, e.getString("project").orEmpty(), e.getString("order").orEmpty())
        }
        composable("orders?kind={kind}") { OrdersScreen(nav, business, it.arguments?.getString("kind").orEmpty()) }
        // Kind must name an OrderKind constant and defaults to SALES_ORDER. Party defaults to an
        // empty string.
        composable("orderedit/{id}?kind={kind}&party={party}") {
            val o = it.arguments!!; OrderEditScreen(nav, business, o.getString("id")!!,
                OrderKind.valueOf(o.getString("kind") ?: "SALES_ORDER"),
                o.getString("party").orEmpty(), it.savedStateHandle)
        }
        composable("order/{id}") { OrderScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("suppliers") { SuppliersScreen(nav) }
        composable("supplier/{id}") { SupplierScreen(nav, it.arguments!!.getString("id")!!) }
        composable("supplieredit/{id}") { SupplierEditScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("stock") { StockScreen(nav, business) }
        composable("stock/{id}") { StockItemScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("stockhistory") { StockHistoryScreen(nav) }
        composable("transfer") { TransferScreen(nav, business) }
        composable("places") { PlacesScreen(nav, business) }
        composable("projects") { ProjectsScreen(nav, business) }
        composable("project/{id}") { ProjectScreen(nav, business, it.arguments!!.getString("id")!!) }
        composable("projectedit/{id}") { ProjectEditScreen(nav, business, it.arguments!!.getString("id")!!, it.savedStateHandle) }
        composable("online") { OnlineScreen(nav, business) }
        composable("plan") { PlanScreen(nav, business) }
        composable("admin") { AdminScreen(nav) }
        composable("newbusiness") {
            // Remembered per Nav so Setup gets the same close callback across recompositions, and
            // closing simply goes back.
            val add = remember(nav) { nav::back }
            Setup(startStep = 1, adding = true, onClose = add)
        }
    }
    }
    // Open a pending target once; a target meant for another business is ignored.
    LaunchedEffect(pendingTarget) {
        // Nothing to do when no target is pending.
        val t = pendingTarget ?: return@LaunchedEffect
        // A target with no business applies to whichever business is open. A target for another
        // business is left set, so it stays pending and is not cleared here.
        if (t.business == null || t.business == business.id) {
            // Cleared before navigating, so the target opens once even if the effect starts again.
            graph.target.value = null
            // Any exception from nav.open is discarded, and since the target was already cleared
            // it is not tried again.
            runCatching { nav.open(t.route) }
        }
    }
}

/**
 * Finds the tab that an entry's route belongs to by matching it against the route of each entry in
 * sections.
 */
private fun NavBackStackEntry.tabOf(): String? {
    // Drops the query part, so "documents?filter={filter}" is compared as "documents". An entry
    // without a route gives null.
    val route = destination.route?.substringBefore('?') ?: return null
    return sections.firstOrNull { it.route == route }?.route
}
