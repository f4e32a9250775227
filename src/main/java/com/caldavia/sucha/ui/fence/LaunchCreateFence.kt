/*
 * Packs the create-fence state, view model and coroutine scope into a no-argument callable that
 * passes them to launchCreateFence when invoked.
 */
package com.caldavia.sucha.ui.fence

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.loc.LocationFix
import kotlinx.coroutines.CoroutineScope

class LaunchCreateFence(
    private val context: Context,
    private val scope: CoroutineScope,
    private val createFix: MutableState<LocationFix?>,
    private val name: MutableState<String>,
    private val vm: FenceViewModel,
    private val radius: MutableState<Int>,
    private val showCreate: MutableState<Boolean>,
) : Function0<Unit> {
  /**
   * Each call passes the same MutableState holders, so launchCreateFence sees their values at call
   * time.
   */
  override fun invoke(): Unit = launchCreateFence(context, scope, createFix, name, vm, radius, showCreate)
}
