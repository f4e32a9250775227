/*
 * Uploads the picked image, writes the returned URL back as the user's avatar, then bumps
 * refreshKey so the profile reloads. The busy flag is raised at the start and cleared on each
 * return path.
 */
package com.caldavia.sucha.ui.user2

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.User2Api
import com.caldavia.sucha.core.net.User2UpdateInfoBody
import com.caldavia.sucha.core.net.User2UserInfo
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.ui.common.toast

/** 选好图后：上传 → 回写 → 刷新 */
suspend fun pickAvatarUpload(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    info: MutableState<User2UserInfo?>,
    refreshKey: MutableIntState
) {
    busy.value = true
    val url = uploadAvatarImage(context, uri)
    // A null or blank URL counts as an upload failure. busy is cleared before the early return so
    // the UI is not left locked.
    if (url.isNullOrBlank()) {
        toast(context, "头像上传失败，请重试")
        busy.value = false; return
    }
    // The update body reuses the loaded nickname and sex, so this step needs info. Errors from the
    // call or from unwrap2 become a toast instead of propagating.
    info.value?.let { u ->
        runCatching {
            User2Api.service.updateUserInfo(
                User2UpdateInfoBody(nickName = u.nickName, avatar = url, sex = u.sexInt)
            ).unwrap2()
        }.onSuccess {
            toast(context, "头像已更新")
            refreshKey.intValue++
        }.onFailure { e -> toast(context, user2ErrorText(e)) }
    } ?: run {
        // 信息还没拿到就先刷新
        refreshKey.intValue++
    }
    busy.value = false
}
