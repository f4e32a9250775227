/*
 * Lists the six glyph kinds that the login package can pick from.
 */
package com.caldavia.sucha.ui.login

internal enum class LoginGlyphType { Phone, Lock, Shield, ArrowRight, Check, Alert }
