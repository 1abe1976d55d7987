package com.lanvera.app

/** A navigation request: the [route] to open, in [business] if one is named. */
data class Target(val business: String?, val route: String)
