/*
 * Enumerates three payment providers, each pairing a display label with a keyLike string.
 */
package com.lanvera.app.ui

/** Payment providers supported. */
enum class Provider(val label: String, val keyLike: String) {
    PAYSTACK("Paystack", "sk_live_…"),
    FLUTTERWAVE("Flutterwave", "FLWSECK-…"),
    STRIPE("Stripe", "sk_live_…"),
}
