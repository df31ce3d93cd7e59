package com.zenravio.app

/** Status value for Pro granted manually by an admin. */
private const val MANUAL_PRO_STATUS = "manual_admin"
