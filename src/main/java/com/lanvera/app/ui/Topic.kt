package com.lanvera.app.ui

/* Feedback topics, each with its English label. */
enum class Topic(val en: String) { IDEA("Idea"), PROBLEM("Problem"), PRAISE("Praise") }
