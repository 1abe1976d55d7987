/*
 * Pairs an applied tax with its amount; Totals sums these into taxTotal.
 */
package com.lanvera.app.domain

data class TaxLine(val tax: AppliedTax, val amount: Long)
