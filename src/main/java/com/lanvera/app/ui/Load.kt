package com.lanvera.app.ui

/** A loaded value together with a problem message. */
class Load<T>(val value: T, val problem: String)
