package com.lanvera.app.ui

import com.lanvera.app.data.Business

/**
 * Either still Loading, or Ready holding the loaded Business (null while there is none yet).
 */
sealed interface Start {
    data object Loading : Start
    data class Ready(val business: Business?) : Start
}
