/*
 * Adds one lazy-list item with a full-width button whose click hands the four query state holders
 * to resetDefaulterQuery.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.caldavia.sucha.core.net.DefaulterResult
import com.caldavia.sucha.ui.common.SoftButton

/** Adds the full-width "re-query" button that resets the query state. */
internal fun LazyListScope.defaulterQueryResetButton(
    result: MutableState<DefaulterResult?>,
    submitted: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    unavailable: MutableState<Boolean>,
) {
    item {
        // The unkeyed remember keeps the first composition's click lambda, so it keeps the first
        // state holders it captured.
        SoftButton(
            text = "重新查询",
            modifier = Modifier.fillMaxWidth(),
            onClick = remember { { resetDefaulterQuery(result, submitted, errorMessage, unavailable) } },
        )
    }
}
