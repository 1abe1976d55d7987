package com.lanvera.app.domain

/** A figure's colour, named for what it says. */
enum class Tone { GOOD, WAITING, BAD, NEUTRAL }
