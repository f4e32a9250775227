/*
 * Holds a named stop with its time, duration and x/y position.
 */
package com.caldavia.sucha.ui.query

private data class DemoStop(val name: String, val time: String, val duration: String, val x: Float, val y: Float)
