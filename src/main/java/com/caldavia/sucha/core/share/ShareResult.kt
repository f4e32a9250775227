package com.caldavia.sucha.core.share

/** Outcome of handing something to another app: [ok] when an app took it, [message] for the toast. */
data class ShareResult(val ok: Boolean, val message: String)
