/*
 * Callable wrapper that passes a period string to the top-level periodLabel.
 */
package com.lanvera.app.ui

class PeriodLabelRef { operator fun invoke(p: String) = com.lanvera.app.ui.periodLabel(p) }
