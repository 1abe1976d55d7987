/*
 * Function value that returns today's date in the system default time zone on each call.
 */
package com.lanvera.app.data

import java.time.LocalDate

internal val TodayDate: () -> LocalDate = { LocalDate.now() }
