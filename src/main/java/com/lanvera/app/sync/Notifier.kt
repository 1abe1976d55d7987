package com.lanvera.app.sync

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.lanvera.app.Graph
import com.lanvera.app.MainActivity
import com.lanvera.app.R
import com.lanvera.app.data.Business
import com.lanvera.app.data.Notice
import com.lanvera.app.data.NoticeGroup
import com.lanvera.app.domain.t
import java.time.LocalTime

/**
 * Posts one notification per business for the fresh notices and marks them as posted.
 */
object Notifier {

    fun allowed(context: Context): Boolean {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT >= 33) {
            // Android 13 and later also need the runtime notification permission.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    suspend fun announce(context: Context, graph: Graph, hour: Int = LocalTime.now().hour) {
        // The app speaks for itself while it is on screen.
        if (graph.visible) return
        // Only from the chosen hour on, and never from 22:00.
        if (hour < graph.prefs.notices.value.hour || hour >= 22) return
        if (!allowed(context)) return

        val fresh = graph.db.notices().fresh()
        if (fresh.isEmpty()) return

        val nm = context.getSystemService(NotificationManager::class.java)!!
        // Recreating an existing channel keeps any importance the user already set, so this runs
        // on every call.
        nm.createNotificationChannel(
            NotificationChannel("invoices", t("Invoice reminders"), NotificationManager.IMPORTANCE_DEFAULT)
        )
        nm.createNotificationChannel(
            NotificationChannel("activity", t("Team activity and summaries"), NotificationManager.IMPORTANCE_LOW)
        )

        val businesses = graph.db.business().all()
        for (business in businesses) {
            val organized = fresh.filter { it.orgId == business.id }
            if (organized.isEmpty()) continue

            // The id is fixed per business, so a later run replaces that business's notification
            // instead of adding another.
            nm.notify(business.id.hashCode(), build(context, graph, business, organized, several = businesses.size > 1))
        }
        // Marks every fresh notice, including any whose business is absent from the list, so none
        // comes back on a later run.
        graph.db.notices().posted(fresh.map { it.id })
    }

    private fun build(
        c: Context,
        graph: Graph,
        business: Business,
        notices: List<Notice>,
        several: Boolean,
    ): Notification {
        val today = graph.repo.today()
        // Null here means two or more notices, since the list is never empty.
        val single = notices.singleOrNull()
        // Only team activity and weekly summaries go to the quiet channel; anything else
        // keeps the invoice channel.
        val quiet = notices.all { it.kind.group == NoticeGroup.TEAM || it.kind.group == NoticeGroup.WEEK }
        val channel = if (quiet) "activity" else "invoices"

        val open = Intent(c, MainActivity::class.java)
            .putExtra("business", business.id)
            .putExtra("open", single?.route ?: "notices")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // A single notice means something specific to act on, so say what it is.
        if (single != null) open.putExtra("notice", single.id)
        // The request code is fixed per business and FLAG_UPDATE_CURRENT is set, so the newest
        // extras replace those of an earlier intent.
        val pending = PendingIntent.getActivity(
            c, business.id.hashCode(), open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val builder = NotificationCompat.Builder(c, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(0xFF0027B0.toInt())
            .setAutoCancel(true)
            .setContentIntent(pending)

        // Name the business only when there is more than one to tell apart.
        if (several) builder.setSubText(business.name)

        if (single != null) {
            val body = single.text(business.numberStyle, business.dateStyle)
            builder.setContentTitle(single.title(today))
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        } else {
            val lines = notices.map { it.title(today) }
            builder.setContentTitle(t("{0} things need your attention", notices.size))
                .setContentText(lines.joinToString(" · "))
                .setNumber(notices.size)
                .setStyle(NotificationCompat.InboxStyle().also { style -> lines.take(6).forEach(style::addLine) })
        }
        return builder.build()
    }
}
