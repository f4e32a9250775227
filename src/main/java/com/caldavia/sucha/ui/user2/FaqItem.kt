/*
 * Holds one question-and-answer pair, visible only inside this file.
 */
package com.caldavia.sucha.ui.user2

private data class FaqItem(val q: String, val a: String)
