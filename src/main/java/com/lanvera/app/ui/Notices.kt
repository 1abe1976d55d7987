/*
 * Renders the app's notification interface in Compose: a bell with an unread count, the full
 * notice list, a banner that pops up when new notices arrive, and the notice settings screen. The
 * list and bell read graph.repo.notices, while the banner reads graph.db.notices().watchNew() and
 * marks what it showed as posted. Tapping a notice marks it read on graph.scope, then calls
 * graph.go with its orgId and route, falling back to "notices" when the route is null or empty.
 * PhoneNotices appears on both the list and the settings screen, and rechecks Notifier.allowed
 * whenever the app resumes. The top helpers turn times, dates and epoch-millisecond timestamps
 * into strings for the default locale and zone.
 */
package com.lanvera.app.ui

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.BarChart
import androidx.compose.material.icons.twotone.Close
import androidx.compose.material.icons.twotone.CloudOff
import androidx.compose.material.icons.twotone.DoneAll
import androidx.compose.material.icons.twotone.ErrorOutline
import androidx.compose.material.icons.twotone.Event
import androidx.compose.material.icons.twotone.EventRepeat
import androidx.compose.material.icons.twotone.Group
import androidx.compose.material.icons.twotone.Inventory2
import androidx.compose.material.icons.twotone.Notifications
import androidx.compose.material.icons.twotone.Payments
import androidx.compose.material.icons.twotone.RequestQuote
import androidx.compose.material.icons.twotone.Settings
import androidx.compose.material.icons.twotone.TaskAlt
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Notice
import com.lanvera.app.data.NoticeGroup
import com.lanvera.app.data.NoticeKind
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import com.lanvera.app.share.Sharing
import com.lanvera.app.sync.Notifier
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Because this when has no else branch, every NoticeKind must be given an icon here before the
 * code compiles.
 */
private val Notice.icon: ImageVector
  get() = when (kind) {
    NoticeKind.DUE_SOON, NoticeKind.DUE_TODAY -> Icons.TwoTone.Event
    NoticeKind.OVERDUE, NoticeKind.LATE -> Icons.TwoTone.ErrorOutline
    NoticeKind.QUOTE_ENDING -> Icons.TwoTone.RequestQuote
    NoticeKind.DRAFT_READY -> Icons.TwoTone.EventRepeat
    NoticeKind.TEAM -> Icons.TwoTone.Group
    NoticeKind.PAID -> Icons.TwoTone.Payments
    NoticeKind.WEEK -> Icons.TwoTone.BarChart
    NoticeKind.ACCOUNT -> Icons.TwoTone.CloudOff
    NoticeKind.LOW_STOCK -> Icons.TwoTone.Inventory2
    NoticeKind.TASK_DUE -> Icons.TwoTone.TaskAlt
  }

/** A short time of day, formatted for the default locale. */
fun clock(at: LocalTime): String =
  at.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))

/** A date, or a span of dates, as the chosen date style writes it. */
fun pretty(d: LocalDate): String = d.pretty()

/**
 * Like the LocalDate overload, this calls an imported receiver-style pretty extension, not itself,
 * because these top-level overloads take the value as a parameter.
 */
fun pretty(s: Span): String = s.pretty()

/** A timestamp as its date and time of day. */
fun moment(at: Long): String =
  Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault())
    .let { "${pretty(it.toLocalDate())}, ${clock(it.toLocalTime())}" }

/** The bell, with the number of unread notifications on it. */
@Composable
fun BellButton(nav: Nav) {
  val graph = LocalGraph.current
  // Starting from an empty list keeps the badge hidden until the first emission arrives.
  val notices by graph.repo.notices.collectAsStateWithLifecycle(emptyList())
  val fresh = notices.count { !it.read }
  // Screen readers hear the unread count as part of the button's description.
  val said = if (fresh == 0) t("Notifications") else t("Notifications, {0} unread", fresh)
  IconButton(
    onClick = { nav.open("notices") },
    modifier = Modifier.semantics { contentDescription = said },
  ) {
    // The badge is capped: 150 unread shows "99+", while the spoken description above still gives
    // the exact 150.
    BadgedBox(badge = { if (fresh > 0) Badge { Text(if (fresh > 99) "99+" else fresh.toString()) } }) {
      // No description here, because the IconButton's semantics already give one that includes the
      // count.
      Icon(Icons.TwoTone.Notifications, null)
    }
  }
}

/**
 * Whether the phone may show notifications at all, and a way to allow it if
 * it may not. Only appears when notifications aren't allowed.
 */
@Composable
fun PhoneNotices() {
  val context = LocalContext.current
  // The first value comes from Notifier.allowed, and remember keeps it across recompositions.
  // After that it changes only through the resume effect or the permission callback.
  var on by remember { mutableStateOf(Notifier.allowed(context)) }
  // The user goes off to the system settings and comes back; the row has to
  // notice.
  LifecycleResumeEffect(Unit) {
    on = Notifier.allowed(context)
    // There is nothing to undo on pause; the check simply runs again on the next resume.
    onPauseOrDispose {}
  }
  // Opens this app's own page in the system notification settings, using the platform's action and
  // package-extra strings.
  val settings = {
    Sharing.launch(
      context,
      Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        .putExtra("android.provider.extra.APP_PACKAGE", context.packageName),
    )
  }
  // If the user refuses the permission dialog, they are sent on to the settings page, so they can
  // still turn notifications on by hand.
  val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    on = Notifier.allowed(context)
    if (!granted) settings()
  }
  // This early return comes after the state, the resume effect and the launcher are all set up.
  // That way they stay alive while the row is hidden, and a later resume can make it appear.
  if (on) return
  Panel {
    Text(t("Phone notifications are off"), style = MaterialTheme.typography.titleMedium)
    Hint(t("Turn them on to hear about due and late invoices when the app is closed."))
    // The POST_NOTIFICATIONS runtime permission exists only from API 33. Older versions go
    // straight to the settings page.
    Button(
      onClick = {
        if (Build.VERSION.SDK_INT >= 33) ask.launch(Manifest.permission.POST_NOTIFICATIONS) else settings()
      },
      modifier = Modifier.padding(top = 10.dp).heightIn(min = 48.dp),
    ) { Text(t("Allow")) }
  }
}

@Composable
fun NoticesScreen(nav: Nav) {
  val graph = LocalGraph.current
  // Null as the starting value means "not loaded yet", which is different from an empty list. This
  // keeps the empty-state item from flashing before the data arrives.
  val notices by graph.repo.notices.collectAsStateWithLifecycle(null)
  val businesses by graph.repo.businesses.collectAsStateWithLifecycle(emptyList())
  val actions = rememberActions()
  // Read once per composition and passed to every title, so all rows judge "today" the same way.
  val today = graph.repo.today()
  Screen(
    title = t("Notifications"),
    onBack = nav::back,
    actions = {
      if (notices.orEmpty().any { !it.read }) {
        IconButton(
          onClick = {
            actions.run {
              // Marks every notice read in one database call, run through the screen's actions
              // helper.
              graph.db.notices().readAll()
            }
          },
        ) { Icon(Icons.TwoTone.DoneAll, t("Mark all as read")) }
      }
      IconButton(onClick = { nav.open("noticesettings") }) {
        Icon(Icons.TwoTone.Settings, t("Notification settings"))
      }
    },
  ) { pad ->
    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad) {
      // Always the first item; it draws nothing once notifications are allowed.
      item { PhoneNotices() }
      // The !! is needed because Kotlin cannot smart-cast a delegated property after the null
      // check.
      if (notices != null && notices!!.isEmpty()) item { NoNotices() }
      // Keying by id keeps each row tied to its notice as the list changes order or grows.
      items(notices.orEmpty(), key = { it.id }) { notice ->
        val orgName = businesses.find { it.id == notice.orgId }?.name
        // Unread rows get a raised background. When orgId matches no loaded business, the subtitle
        // says "All organisations".
        ListRow(
          leading = { IconTile(notice.icon) },
          title = notice.title(today),
          modifier = if (notice.read) Modifier else Modifier.background(MaterialTheme.colorScheme.surfaceContainerHigh),
          subtitle = "${orgName ?: t("All organisations")} \u00b7 ${notice.text()}",
          onClick = {
            graph.scope.launch { graph.db.notices().read(notice.id) }
            graph.go(notice.orgId, notice.route?.takeIf { it.isNotEmpty() } ?: "notices")
          },
        )
      }
    }
  }
}

/** A banner that slides in when new notices arrive and hides itself after a few seconds. */
@Composable
fun NoticeBanner() {
  val graph = LocalGraph.current
  // remember keeps one watchNew flow instead of creating a new query on every recomposition.
  val fresh by remember { graph.db.notices().watchNew() }.collectAsStateWithLifecycle(emptyList())
  var shown by remember { mutableStateOf<List<Notice>>(emptyList()) }
  var open by remember { mutableStateOf(false) }
  // A new fresh list restarts this effect and cancels any run still inside its 700 ms pause.
  // Nothing is shown or marked posted for the list that was replaced.
  LaunchedEffect(fresh) {
    // An empty emission, for example after the shown notices are marked posted, is ignored here,
    // so it does not clear the banner.
    if (fresh.isEmpty()) return@LaunchedEffect
    delay(700) // a short pause before the banner appears
    // shown keeps its own copy of the list, so the banner's text stays the same while fresh
    // changes underneath it.
    shown = fresh
    open = true
    // Mark these as posted now that the banner has shown them.
    graph.db.notices().posted(fresh.map { it.id })
  }
  // Each new shown list restarts the timer. The banner appears about 0.7 s after notices arrive
  // and closes 6.5 s after that, unless it is tapped or dismissed first.
  LaunchedEffect(shown) {
    // Hide the banner again after a while.
    if (shown.isNotEmpty()) {
      delay(6500)
      open = false
    }
  }
  // Passing -it as the slide offset makes the banner enter from, and leave toward, a point one
  // full height above its resting place.
  AnimatedVisibility(
    visible = open,
    modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(start = 12.dp, top = 68.dp, end = 12.dp),
    enter = slideInVertically { -it } + fadeIn(),
    exit = slideOutVertically { -it } + fadeOut(),
  ) {
    // This is non-null only when exactly one notice is shown. Only then does a tap mark a notice
    // read and follow its route; with several, the tap opens "notices" with a null orgId.
    val one = shown.singleOrNull()
    val today = graph.repo.today()
    Surface(
      onClick = {
        open = false
        if (one != null) graph.scope.launch { graph.db.notices().read(one.id) }
        graph.go(one?.orgId, one?.route?.takeIf { it.isNotEmpty() } ?: "notices")
      },
      modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
      shape = MaterialTheme.shapes.medium,
      color = MaterialTheme.colorScheme.inverseSurface,
      contentColor = MaterialTheme.colorScheme.inverseOnSurface,
      shadowElevation = 8.dp,
    ) {
      Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        IconTile((one?.icon ?: Icons.TwoTone.Notifications), size = 42.dp)
        Column(Modifier.weight(1f)) {
          // With three notices, the title reads "3 things need your attention", and the line below
          // joins their three titles with middle dots, cut off after two lines.
          Text(text = one?.title(today) ?: t("{0} things need your attention", shown.size), fontWeight = FontWeight.Bold)
          Text(
            text = one?.text() ?: shown.joinToString(" \u00b7 ") { it.title(today) },
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
          )
        }
        // Dismissing only hides the banner; it does not mark anything read.
        IconButton(onClick = { open = false }) { Icon(Icons.TwoTone.Close, t("Dismiss")) }
      }
    }
  }
}

@Composable
fun NoticeSettingsScreen(nav: Nav) {
  val graph = LocalGraph.current
  val s by graph.prefs.notices.collectAsStateWithLifecycle()
  Screen(title = t("Notification settings"), onBack = nav::back) { pad ->
    FormColumn(pad) {
      PhoneNotices()
      Panel(spacing = 16.dp) {
        // s.off holds the groups that are switched off. Any group not in that set counts as on, so
        // a newly added group starts out enabled.
        NoticeGroup.entries.forEach { group ->
          val on = group !in s.off
          // Turning a group off adds it to s.off, and turning it back on removes it. The whole
          // settings value is saved again each time.
          SwitchRow(group.label, group.about, on) { wanted ->
            graph.prefs.setNotices(s.copy(off = if (wanted) s.off - group else s.off + group))
          }
        }
      }

      Heading(t("How early to warn you"))
      // Offers 1, 2, 3, 5 or 7 days. The chosen number becomes s.lead, and 1 uses the singular
      // label.
      Chips(
        listOf(1, 2, 3, 5, 7),
        s.lead,
        { if (it == 1) t("1 day before") else t("{0} days before", it) },
      ) { graph.prefs.setNotices(s.copy(lead = it)) }

      Heading(t("Earliest time of day"))
      // Each hour is labelled as a local short time; 9, for example, goes through
      // clock(LocalTime.of(9, 0)). The chosen hour is saved as s.hour.
      Chips(
        listOf(6, 7, 8, 9, 10, 12),
        s.hour,
        { clock(LocalTime.of(it, 0)) },
      ) { graph.prefs.setNotices(s.copy(hour = it)) }
      Hint(t("Your phone decides the exact minute, usually within the hour. Nothing arrives after 10 at night."))
    }
  }
}

/** The list item shown while there are no notices. */
@Composable
fun LazyItemScope.NoNotices() = ComposableSingletons.Notices.nothingNew(this)
