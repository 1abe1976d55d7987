package com.lanvera.app.domain

/**
 * How a business is reached, in the order it is listed.
 */
enum class Contact(val en: String, val like: String) {
    FACEBOOK("Facebook", "adomstudio"),
    INSTAGRAM("Instagram", "@adomstudio"),
    WHATSAPP("WhatsApp", "+233 24 000 0000"),
    TIKTOK("TikTok", "@adomstudio"),
    X("X (Twitter)", "@adomstudio"),
    YOUTUBE("YouTube", "@adomstudio"),
    LINKEDIN("LinkedIn", "adom-studio"),
    TELEGRAM("Telegram", "@adomstudio"),
    WEBSITE("Website", "www.example.com"),
    EMAIL("Email", "hello@example.com"),
    PHONE("Phone", "+233 24 000 0000"),
    LOCATION("Address", "5 Oxford Street, Osu"),
    ;

    /**
     * Relies on declaration order. Entries from `WEBSITE` on are translated, and the earlier names
     * are shown as written.
     */
    val label get() = if (this >= WEBSITE) t(en) else en

  /**
   * `write` lists contacts in declaration order, not map order. Each handle is folded and cut to
   * `MOST` characters. A handle left empty is dropped.
   */
  companion object {
    /** The longest a kept handle may be. */
    const val MOST = 80

    /** Anything that was not kept this way is skipped rather than thrown at. */
    fun read(text: String): List<Pair<Contact, String>> =
      text.lines().mapNotNull { line ->
        val c = entries.find { it.name == line.substringBefore(' ') } ?: return@mapNotNull null
        // A line with a known name but no handle is dropped.
        line.substringAfter(' ', "").trim().takeIf { it.isNotEmpty() }?.let { c to it }
      }

    /**
     * Each line becomes `NAME handle`. Whitespace in a handle is folded to
     * single spaces, so a handle never breaks its line.
     */
    fun write(all: Map<Contact, String>): String =
      entries.mapNotNull { c ->
        all[c]?.replace(Regex("\\s+"), " ")?.trim()?.take(MOST)?.takeIf { it.isNotEmpty() }?.let { "${c.name} $it" }
      }.joinToString("\n")
  }
}
