/*
 * Names five states, IN, UP, CONFIRM, FORGOT and RESET, with no behaviour attached.
 */
package com.lanvera.app.ui

enum class Mode { IN, UP, CONFIRM, FORGOT, RESET }
