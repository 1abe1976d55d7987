package com.lanvera.app.pdf

/** Colors the charts are drawn in. */
internal object ChartInk {
    /** Money going out. */
    const val OUT: Int = 0xFFD9680B.toInt()

    /** Money coming in. */
    const val IN: Int = 0xFF009E96.toInt()

    /**
     * Like the other inks, it is fully opaque, and toInt keeps the ARGB bits as a negative Int.
     */
    const val SALES: Int = 0xFF0059EC.toInt()

    /** Invoices past due. */
    const val LATE: Int = 0xFFD1365A.toInt()
}
