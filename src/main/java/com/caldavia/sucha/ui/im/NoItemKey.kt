/*
 * Key function that returns null for every item, whatever the input.
 */
package com.caldavia.sucha.ui.im

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
