package com.lanvera.app.domain

/**
 * A document's stored status.
 */
enum class DocStatus { DRAFT, ISSUED, ACCEPTED, DECLINED, VOID }
