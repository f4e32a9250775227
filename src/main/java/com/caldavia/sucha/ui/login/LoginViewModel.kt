package com.caldavia.sucha.ui.login

/**
 * File-private, so only code in this file can use it.
 */
private const val TAG = "JGLogin"
