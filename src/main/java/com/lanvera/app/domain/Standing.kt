package com.lanvera.app.domain

/** Money billed: the part paid, the part still waiting, and the part past its due date. */
data class Standing(val paid: Long, val waiting: Long, val overdue: Long) {
    /**
     * Everything billed, e.g. 100 paid + 50 waiting + 25 overdue = 175.
     */
    val total get() = paid + waiting + overdue
}
