/*
 * Shows one system notice by id: it loads the detail from Query2Repo and renders loading, error,
 * not-found or content states inside Q2Scaffold. Five remembered state holders link the loader to
 * the UI. A LaunchedEffect writes them, and the composition reads them in a fixed priority order.
 * Retrying only bumps a counter, which relaunches the same effect, so there is a single load path.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.NoticeDetail
import com.caldavia.sucha.core.net.Query2Repo
import com.caldavia.sucha.core.net.isQuery2EndpointMissing
import com.caldavia.sucha.core.net.isQuery2Unauthorized
import com.caldavia.sucha.core.net.query2ErrorText

/**
 * noticeId must be positive to be fetched. onRequireLogin is called from inside the load effect
 * when the repo reports an unauthorized failure, so it runs at most once per launch.
 */
@Composable
fun NoticeDetailScreen(
    noticeId: Long,
    onBack: () -> Unit,
    onRequireLogin: () -> Unit,
) {
    // Starts true so the first frame shows the spinner before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var notice by remember { mutableStateOf<NoticeDetail?>(null) }
    // Set when the repo returns null or the endpoint is reported missing; both cases render as
    // "not found".
    var missing by remember { mutableStateOf(false) }
    var errMsg by remember { mutableStateOf<String?>(null) }
    // Only a restart key for the effect; its value is never read elsewhere, and each retry
    // increments it (0 → 1 → 2) to force a fresh launch.
    var reloadTick by remember { mutableIntStateOf(0) }

    // Keyed on both values, so a new noticeId or a retry cancels the running load and starts over.
    LaunchedEffect(noticeId, reloadTick) {
        // A non-positive id skips the network call entirely; retrying it just reproduces this same
        // message.
        if (noticeId <= 0L) {
            loading = false
            errMsg = "缺少消息参数（noticeId）"
            return@LaunchedEffect
        }
        // Clears the flags left by the previous attempt so a retry that succeeds is not masked by
        // stale error or missing state.
        loading = true
        missing = false
        errMsg = null
        runCatching { Query2Repo.noticeDetail(noticeId) }
            .onSuccess { detail ->
                if (detail == null) {
                    // notice is left untouched here, but the missing branch is checked before the
                    // notice branch when rendering, so the old content is not shown.
                    missing = true
                } else {
                    notice = detail
                }
            }
            .onFailure { e ->
                notice = null
                // Unauthorized failures set neither errMsg nor missing and hand control to
                // onRequireLogin; an absent endpoint is treated like a deleted notice; anything
                // else becomes retryable error text.
                when {
                    e.isQuery2Unauthorized() -> onRequireLogin()
                    e.isQuery2EndpointMissing() -> missing = true
                    else -> errMsg = e.query2ErrorText()
                }
            }
        // Runs after both outcomes, because runCatching never lets the exception escape the
        // effect.
        loading = false
    }

    Q2Scaffold(title = "系统消息", onBack = onBack) {
        // Order matters: loading wins over everything, then error, then missing, then content, so
        // only one state is drawn.
        if (loading) {
            Q2LoadingBlock("消息加载中…")
        } else if (errMsg != null) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                // The `!!` is needed because a delegated var cannot be smart-cast, even after the
                // null check above.
                Q2ErrorCard(errMsg!!, onRetry = { reloadTick += 1 })
            }
        } else if (missing) {
            Q2EmptyBlock("消息不存在或已删除", "该消息可能已被删除，请返回消息中心刷新后重试")
        } else if (notice != null) {
            // Shadowing gives the rest of the block a stable non-null value instead of re-reading
            // the mutable state.
            val notice = notice!!
            // Keyed on contentHtml so the conversion reruns only when the HTML changes, not on
            // every recomposition.
            val noticePlainText = remember(notice.contentHtml) { notice.contentHtml.htmlToPlainText() }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 16.dp, bottom = 34.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    val heroRadius = 24.dp
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Only the type text "紧急通知" (urgent notice) gets the red palette;
                            // every other type, including unknown ones, falls back to blue.
                            Q2CardLabel(
                                text = notice.typeText,
                                background = if (notice.typeText == "紧急通知") Q2.Red0 else Q2.Blue0,
                                textColor = if (notice.typeText == "紧急通知") Q2.Red1 else Q2.Blue,
                            )
                            Text(text = formatCompactTime(notice.createTime), color = Q2.S1, fontSize = 11.sp)
                        }

                        Text(
                            text = notice.title,
                            color = Q2.S2,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 26.sp,
                        )
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(heroRadius))
                                .shadow(elevation = 8.dp, shape = RoundedCornerShape(heroRadius), ambientColor = Q2.Card2)
                                .background(Q2.Card)
                                .widthIn(min = 12.dp)
                                .padding(horizontal = 16.dp, vertical = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text("摘要", color = Q2.S2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                                Spacer(modifier = Modifier.weight(1f))
                                // The raw createTime is shown here in full, while the header above
                                // shows the compact form.
                                Text(
                                    text = notice.createTime,
                                    color = Q2.S1,
                                    fontSize = 11.sp,
                                    maxLines = 1,
                                )
                            }
                            Column(modifier = Modifier.wrapContentWidth(Alignment.Start), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                if (noticePlainText.isNotBlank()) {
                                    // Splits on line breaks, trims each line and drops empty ones.
                                    // For example, "a\n   \n b " becomes ["a", "b"], and each item
                                    // is rendered as its own spaced Text.
                                    val lines = remember(noticePlainText) {
                                        noticePlainText.lines().map { it.trim() }.filter { it.isNotEmpty() }
                                    }
                                    if (lines.isEmpty()) {
                                        Q2CardSublabel("该消息暂无详细内容")
                                    } else {
                                        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                                            // Each paragraph is capped at 6 rendered lines, so a
                                            // very long line is cut off rather than growing the
                                            // card without limit.
                                            lines.forEach { line ->
                                                Text(
                                                    text = line,
                                                    color = Q2.S2,
                                                    fontSize = 13.sp,
                                                    lineHeight = 22.sp,
                                                    maxLines = 6,
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    Q2CardSublabel("该消息暂无详细内容")
                                }
                            }
                        }
                    }
                }
                // The coverage row is static: it always says "全平台" (whole platform) and takes
                // nothing from the notice.
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Text("覆盖范围：", color = Q2.S1, fontSize = 11.sp)
                        // Ellipsis plus maxLines = 1 keeps the value on the same line as its
                        // label.
                        Text("全平台", color = Q2.S3, fontSize = 11.sp, maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
