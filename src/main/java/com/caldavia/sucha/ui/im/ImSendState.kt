/*
 * Delivery state of one chat message: sending, sent or failed.
 */
package com.caldavia.sucha.ui.im

enum class ImSendState { SENDING, SENT, FAILED }
