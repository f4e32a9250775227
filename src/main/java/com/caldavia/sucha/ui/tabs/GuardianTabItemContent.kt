/*
 * Renders one guardian-tab list item. When the caller supplies authorized friends, each friend
 * becomes a card in GuardianPersonPager, and each card action becomes a route string passed to
 * onOpenRoute. Otherwise the same pager shows the guardedPeople samples with fixed demo routes,
 * plus a tappable banner that starts a location request. All navigation goes through onOpenRoute
 * and onOpenDetail. Unbinding only writes the chosen friend into the caller-owned unbindTarget
 * state.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.ui.authz.AuthzRoute
import com.caldavia.sucha.ui.authz.MyLocatableFriend
import com.caldavia.sucha.ui.map2.Map2Routes
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaSubText

/**
 * This is an extension on LazyItemScope, so it can only be called from inside a lazy list item
 * block.
 */
@Composable
fun LazyItemScope.GuardianTabItemContent(
    onOpenRoute: (String) -> Unit,
    locatedFriends: List<MyLocatableFriend>?,
    unbindTarget: MutableState<MyLocatableFriend?>,
    onOpenDetail: () -> Unit,
) {
    // A null list and an empty list both go to the demo branch. This check also smart-casts
    // locatedFriends to non-null for the map and the unbind lookup below.
    if (!locatedFriends.isNullOrEmpty()) {
        // Locate builds its route from the tapped card's own fields. Track, SOS and fence open the
        // same routes whichever card is tapped, and history depends only on requestType. Unbind
        // maps the card back to its source friend by requestId: on duplicate IDs the first match
        // wins, and if nothing matches, null is written.
        GuardianPersonPager(
            people = locatedFriends.map {
                // The arguments are positional. The status line appends remainingText. requestType
                // 2 is labelled real-time tracking and any other value phone locating. Coordinates
                // are rounded to five decimals in the default locale, so latitude 31.2304162
                // becomes 31.23042.
                GuardedPerson(
                    it.displayName,
                    "已授权 · ${it.remainingText}",
                    it.displayName,
                    true,
                    it.authEndTime,
                    "对方位置共享中（授权至 ${it.authEndTime}）",
                    0,
                    if (it.requestType == 2) "实时跟踪" else "手机定位",
                    "GCJ-02 ${"%.5f".format(it.latitude)}, ${"%.5f".format(it.longitude)}",
                    it.latitude,
                    it.longitude,
                    it.requestId,
                    it.requestType,
                    false,
                )
            },
            onLocate = { person -> onOpenRoute(Map2Routes.locate(
                    person.requestId,
                    person.requestType,
                    person.phone,
                    person.lat,
                    person.lon,
                    false,
                )
            ) },
            onTrack = { onOpenRoute("track") },
            onSos = { onOpenRoute("sos") },
            onFence = { onOpenRoute("fence") },
            onHistory = { person -> onOpenRoute(AuthzRoute.history(person.requestType)) },
            onUnbind = { person ->
                unbindTarget.value = locatedFriends.firstOrNull { it.requestId == person.requestId }
            },
        )
    } else {
        // No authorized friends yet: show demo data with a prompt to start a location request
        Column(Modifier.fillMaxWidth()) {
            // In demo mode, every action ignores which card was tapped. History opens the detail
            // screen instead of a route, and unbind does nothing.
            GuardianPersonPager(
                people = guardedPeople,
                onLocate = { onOpenRoute("demo/location") },
                onTrack = { onOpenRoute("demo/track") },
                onSos = { onOpenRoute("demo/sos") },
                onFence = { onOpenRoute("demo/fence") },
                onHistory = { onOpenDetail() },
                onUnbind = { },
            )
            Spacer(Modifier.height(8.dp))
            // The whole banner is clickable and opens the location-request query with type=1. The
            // 0xE6 alpha makes the white background slightly translucent.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xE6FFFFFF))
                    .border(0.7.dp, SuchaCyan.copy(alpha = 0.22f), RoundedCornerShape(12.dp))
                    .clickable { onOpenRoute("query/location?type=1") }
                    .padding(horizontal = 12.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the prompt the width left over after the action label, so long
                // text wraps instead of pushing the label out.
                Text(
                    "当前为演示数据；发起定位并由对方授权后，这里会自动换成真实守护对象",
                    modifier = Modifier.weight(1f),
                    fontSize = 11.5.sp,
                    color = SuchaSubText,
                    lineHeight = 16.sp,
                )
                // The action label uses the deeper cyan in bold so it stands apart from the grey
                // prompt text.
                Text("去发起 ›", fontSize = 12.sp, color = SuchaCyanDeep, fontWeight = FontWeight.Bold)
            }
        }
    }
}
