package com.lanvera.app.share

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsIntent
import com.lanvera.app.domain.Words
import com.lanvera.app.domain.t
import java.io.File

/**
 * Everything that goes *outside* the app: to the store, to the browser, to the
 * developer's inbox, and to whatever app the user chose to send a document to.
 */
object Links {

    const val EMAIL = "feedback@maker.example"
    const val MAKER = "Example Studios"
    const val SITE = "https://www.maker.example"

    /** The Google Play listing for this package. */
    fun play(context: Context) = "https://play.google.com/store/apps/details?id=${context.packageName}"

    /** This release's APK. */
    val download: String get() ="$SITE/lanvera/Lanvera.apk"

    /** Blank when there is no App Store listing. */
    val appStore = ""

    /** True only when Google Play installed this app. */
    fun onPlay(context: Context): Boolean {
        // Any lookup failure, or no recorded installer, counts as not installed from Play.
        val installer = runCatching {
            // getInstallerPackageName is deprecated from API 30, where getInstallSourceInfo
            // replaces it.
            if (Build.VERSION.SDK_INT >= 30)
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            else
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
        }.getOrNull()
        // Only the Play Store package counts; sideloads and other stores give false.
        return installer == "com.android.vending"
    }

    /**
     * A web link in a Custom Tab. An ordinary browser view is the fallback.
     *
     * @return false if nothing can open it.
     */
    fun open(context: Context, url: String): Boolean {
        // The plain view intent is tried only when the Custom Tab cannot be launched.
        if (Sharing.launch(context, CustomTabsIntent.Builder().setShowTitle(true).build()
                .intent.setData(Uri.parse(url)))) return true
        return Sharing.launch(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * A review on the Play Store app, falling back to the Play listing in the browser.
     */
    fun rate(context: Context): Boolean {
        // Pinned to the Play Store app so no other handler of market: links takes it.
        val market = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=${context.packageName}"),
        ).setPackage("com.android.vending")
        // Without the Play Store app, the web listing opens in a tab or browser.
        if (Sharing.launch(context, market)) return true
        return open(context, play(context))
    }

    /** App version, Android version, device and language, for feedback. */
    fun about(): String {
        val language = Words.language.code
        return "Lanvera 1.6.0, Android ${Build.VERSION.RELEASE}, ${Build.MANUFACTURER} ${Build.MODEL}, $language"
    }

    /**
     * A mailto: feedback goes to the developer through the user's own mail app.
     */
    fun feedback(kind: String, message: String, stars: Int, details: Boolean): Intent {
        // Parts in order: message, rating, device details, with blank or left-out ones dropped and
        // a blank line between the rest. With 4 stars and no details, "Hi" gives "Hi\n\nMy rating:
        // 4 out of 5".
        val body = listOfNotNull(
            message.trim(),
            stars.takeIf { it > 0 }
                ?.let { t("My rating: {0} out of 5", it) },
            about().takeIf { details },
        ).filter { it.isNotBlank() }.joinToString("\n\n")
        // SENDTO with a bare mailto: offers only mail apps; the address goes in EXTRA_EMAIL.
        return Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(EMAIL))
            .putExtra(Intent.EXTRA_SUBJECT, "Lanvera: $kind")
            .putExtra(Intent.EXTRA_TEXT, body)
    }

    /** Share a link to the app as plain text. */
    fun shareLink(url: String): Intent =
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Lanvera")
                .putExtra(Intent.EXTRA_TEXT, t(
                    "I make my invoices and receipts with Lanvera. Get it here: {0}",
                    url,
                )),
            t("Share Lanvera"),
        )

    /** Only an install without split APKs can be handed on as a single file. */
    fun canShareApp(context: Context) =
        context.applicationInfo.splitSourceDirs.isNullOrEmpty()

    /** A copy of this build's APK in the cache, to hand to another person. */
    fun appFile(context: Context): File {
        // mkdirs is needed on first use, when the cache folder does not exist yet.
        val dir = File(context.cacheDir, "documents").apply { mkdirs() }
        val copy = File(dir, "Lanvera-1.6.0.apk")
        // overwrite = true lets a second share replace the earlier copy; otherwise copyTo throws
        // on an existing file.
        File(context.applicationInfo.sourceDir).copyTo(copy, overwrite = true)
        return copy
    }

    /** The system share sheet for the APK at [uri]. */
    fun shareApp(uri: Uri): Intent =
        Intent.createChooser(
            Intent(Intent.ACTION_SEND)
                .setType("application/vnd.android.package-archive")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // ClipData carries the read grant to the receiver.
                .also { it.clipData = ClipData.newRawUri("", uri) },
            t("Share Lanvera"),
        )
}
