/*
 * Compose screens for a defaulter lookup and its saved history, both backed by Query2Repo.
 * DefaulterQueryScreen owns the form and result state. It validates input in submit, calls
 * searchDefaulter on a coroutine and turns the outcome into one visible state: unavailable card,
 * error card, case list or empty block. DefaulterFormCard holds no state and only receives values
 * and callbacks from the query screen. DefaulterHistoryScreen loads page 1 in an effect keyed on
 * reloadKey, which refresh and retry bump, and loadMore appends later pages while dropping
 * responses that arrive after a reload.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.DefaulterHistoryItem
import com.caldavia.sucha.core.net.DefaulterResult
import com.caldavia.sucha.core.net.Query2Repo
import com.caldavia.sucha.core.net.isQuery2EndpointMissing
import com.caldavia.sucha.core.net.isQuery2Unauthorized
import com.caldavia.sucha.core.net.query2ErrorText
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaCyanSoft
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaOrangeHot
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.theme.SuchaGold
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/* ── 失信查询 ──────────────────────────────────────────────────────────── */

/**
 * 失信人查询：输入 姓名/企业名 + 身份证号/企业组织机构代码，返回案件列表。
 */
@Composable
fun DefaulterQueryScreen(
    onBack: () -> Unit,
    onOpenHistory: () -> Unit,
    onRequireLogin: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    var kw by remember { mutableStateOf("") }
    var num by remember { mutableStateOf("") }
    // The flag decides which subject-type string goes to the repo, which placeholder the number
    // field shows and whether the 18-character length check applies.
    var isLegal by remember { mutableStateOf(false) } // 自然人 / 法人
    var loading by remember { mutableStateOf(false) }
    var queried by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<DefaulterResult?>(null) }
    var serverUnavailable by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Stays empty unless the config request succeeds; a blank value hides the callout in the list
    // below.
    var configHint by remember { mutableStateOf("") }

    // Clears only the outcome state, so the results area goes back to showing nothing while kw,
    // num and isLegal keep the last inputs for editing and resubmitting.
    fun reset() {
        result = null
        queried = false
        err = null
        serverUnavailable = false
    }

    fun submit() {
        // The button is disabled while loading, but the retry cards also call submit, so this
        // guard is what stops a second concurrent search.
        if (loading) return
        // Login is checked before any field validation, so a logged-out user is sent to login even
        // with empty fields.
        if (!Session.isLoggedIn) { onRequireLogin(); return }
        val k = kw.trim()
        if (k.isEmpty()) { toast(ctx, "姓名/企业名称不能为空"); return }
        val n = num.trim()
        if (n.isEmpty()) { toast(ctx, if (isLegal) "企业组织机构代码不能为空" else "身份证号不能为空"); return }
        // Only natural-person numbers are length-checked; a 17-character ID toasts here, while an
        // organisation code of any non-empty length goes through.
        if (!isLegal && n.length != 18) { toast(ctx, "请输入18位身份证号"); return }
        // Set before launching so a second call in the same frame returns at the loading guard.
        loading = true
        scope.launch {
            // Earlier error flags are cleared at the start, but the previous result stays on
            // screen until this request finishes and replaces it.
            serverUnavailable = false; err = null
            runCatching {
                Query2Repo.searchDefaulter(k, n, if (isLegal) "法人" else "自然人")
            }.onSuccess {
                // A null response and a response with zero cases are treated alike: result becomes
                // null while queried stays true, which selects the empty block further down.
                queried = true; result = it?.takeIf { d -> d.cases.isNotEmpty() }
                if (result == null) toast(ctx, "暂无记录！")
            }.onFailure {
                // Failure clears queried as well, so the empty block does not appear next to the
                // error; the when picks at most one of login redirect, unavailable card or error
                // text.
                queried = false; result = null
                when {
                    it.isQuery2Unauthorized() -> onRequireLogin()
                    it.isQuery2EndpointMissing() -> serverUnavailable = true
                    else -> err = it.query2ErrorText()
                }
            }
            // Reached after either branch, because runCatching has already absorbed the exception.
            loading = false
        }
    }

    // Runs once per entry into the screen. Failures other than unauthorized are ignored, leaving
    // configHint blank and the callout hidden.
    LaunchedEffect(Unit) {
        runCatching { Query2Repo.defaulterConfigHint() }
            .onSuccess { configHint = it }
            .onFailure { if (it.isQuery2Unauthorized()) onRequireLogin() }
    }

    Q2Scaffold(
        title = "失信人查询",
        onBack = onBack,
        actions = { Q2TopBarAction("查询记录", onOpenHistory) },
    ) {
        // Header, hint, form and result section are fixed items; the items after the RESULT
        // section depend on the state flags set by submit.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 34.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { Q2ProductHeader(
                "全国失信人查询",
                "按姓名/企业名称 + 证件号，查询被执行人/失信被执行人名册。",
                code = "CHACHECDEFAULTER",
                tier = Q2Tier.QUERY,
            ) }
            // isNotBlank means a hint made only of whitespace is treated as absent.
            if (configHint.isNotBlank()) item { Q2Callout(configHint, accent = SuchaGold) }

            /* 输入卡 */
            item {
                DefaulterFormCard(
                    keyword = kw,
                    onKeywordChange = { kw = it },
                    number = num,
                    onNumberChange = { num = it },
                    legal = isLegal,
                    onLegalChange = { isLegal = it },
                    loading = loading,
                    onSubmit = { submit() },
                )
            }

            /* 结果 */
            item { Q2Section("查询结果", "RESULT") }
            // Precedence is unavailable, then error, then result or empty, matching the flags one
            // failure branch can set.
            if (serverUnavailable) {
                item {
                    Q2UnavailableCard(
                        title = "失信人查询接口暂不可用",
                        body = "后端（backend.example）暂未提供失信人查询接口，实测 POST /api/free/defaulter_search 返回 404。",
                        footnote = "接口上线后本页自动可用；查询即时写入服务端，可在「查询记录」回看。",
                        onRetry = { submit() },
                    )
                }
            } else if (err != null) {
                item { Q2ErrorCard(err!!, onRetry = { submit() }) }
            } else {
                val r = result
                if (r != null) {
                    item {
                        // Falls back from the server's subject to the current text in the keyword
                        // field, which may have been edited since the search, and then to a
                        // generic label.
                        val title = r.subject.ifBlank { kw.ifBlank { "当前查询对象" } }
                        SuchaCard(accent = SuchaOrangeHot) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    Modifier
                                        .size(40.dp)
                                        .clip(RoundedCornerShape(13.dp))
                                        .background(Brush.linearGradient(listOf(Color(0xFFE0E5F0), Color(0xFFF0DDE3))))
                                        .border(0.8.dp, SuchaOrangeHot.copy(alpha = 0.28f), RoundedCornerShape(13.dp)),
                                    contentAlignment = Alignment.Center,
                                ) { Icon(Icons.Filled.Shield, null, Modifier.size(22.dp), tint = SuchaOrangeHot) }
                                Spacer(Modifier.width(12.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(title, fontSize = 14.sp, color = SuchaText, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    Spacer(Modifier.height(4.dp))
                                    // The count comes straight from the case list size, so three
                                    // cases read as 命中失信记录 3 条.
                                    Text(
                                        "命中失信记录 ${r.cases.size} 条",
                                        fontSize = 11.sp,
                                        color = SuchaOrangeHot,
                                        fontFamily = FontFamily.Monospace,
                                        fontWeight = FontWeight.SemiBold,
                                        letterSpacing = 0.4.sp,
                                    )
                                }
                            }
                        }
                    }
                    item { Q2Section("失信案件", "CASES") }
                    val cases = r.cases
                    // Each case is shown through its toString with a numbering starting at 1, so
                    // the first case is labelled 案件 #1.
                    itemsIndexed(cases) { i, c ->
                        SuchaCard(accent = SuchaOrangeHot) {
                            Q2ResultRow("案件 #${i + 1}", c.toString())
                        }
                    }
                    item { Q2DisclaimerCallout() }
                    item {
                        // Tapping clears the results through reset but keeps the filled-in form,
                        // so the user can change one field and search again.
                        SuchaCard(onClick = { reset() }) {
                            Text(
                                "重新查询",
                                fontSize = 14.sp,
                                color = SuchaCyan,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                } else if (queried) {
                    // 已查询但无记录
                    item { Q2EmptyBlock("暂无记录", "该主体在失信名册中未被检出") }
                }
            }
        }
    }
}

/** 输入卡片（标题 + 双字段 + 单选 + 提交） */
@Composable
private fun DefaulterFormCard(
    keyword: String,
    onKeywordChange: (String) -> Unit,
    number: String,
    onNumberChange: (String) -> Unit,
    legal: Boolean,
    onLegalChange: (Boolean) -> Unit,
    loading: Boolean,
    onSubmit: () -> Unit,
) {
    // All field values and the subject type come from the caller, so typing only updates state
    // through the provided callbacks.
    SuchaCard(padding = 16.dp, accent = SuchaCyan) {
        Q2Section("查询条件", "INPUT")
        Spacer(Modifier.height(12.dp))
        Q2TextField(
            value = keyword,
            onValueChange = onKeywordChange,
            label = "姓名 / 企业名称",
            placeholder = "请输入被查询人姓名或企业名称",
        )
        Spacer(Modifier.height(12.dp))
        // The label stays the same for both subject types, while the placeholder follows the legal
        // flag.
        Q2TextField(
            value = number,
            onValueChange = onNumberChange,
            label = "身份证号 / 企业组织机构代码",
            placeholder = if (legal) "请输入企业组织机构代码" else "请输入18位身份证号",
            keyboardType = KeyboardType.Ascii,
        )
        Spacer(Modifier.height(12.dp))
        // 主体类型
        Text(
            "主体类型",
            fontSize = 11.5.sp,
            color = SuchaSubText,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.4.sp,
        )
        Spacer(Modifier.height(7.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The two chips act as a radio pair: one is selected by !legal and the other by legal,
            // so exactly one is ever marked.
            Q2ChoiceChip("自然人", !legal, { onLegalChange(false) })
            Q2ChoiceChip("法人", legal, { onLegalChange(true) })
        }
        Spacer(Modifier.height(16.dp))
        // While loading, the button is both disabled and showing progress, which is the
        // user-visible side of the guard in submit.
        GradientButton(
            text = "开始查询",
            enabled = !loading,
            loading = loading,
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/* ── 查询记录 ──────────────────────────────────────────────────────────── */

@Composable
fun DefaulterHistoryScreen(
    onBack: () -> Unit,
    onRequireLogin: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts true so the first frame shows the loading block before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var items by remember { mutableStateOf<List<DefaulterHistoryItem>>(emptyList()) }
    var unavailable by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }

    // 分页：page 从 1 开始，加载更多时取下一页
    var page by remember { mutableIntStateOf(1) }
    // Becomes true after any non-empty page; only an empty following page sets it back to false.
    var hasMore by remember { mutableStateOf(false) }
    var loadingMore by remember { mutableStateOf(false) }

    // Bumped by refresh and retry. A change restarts the effect below, cancelling any running
    // load, and marks in-flight loadMore responses as stale.
    var reloadKey by remember { mutableIntStateOf(0) }

    // Each run resets every list and paging field before fetching, so a refresh never mixes old
    // and new pages.
    LaunchedEffect(reloadKey) {
        loading = true; unavailable = false; err = null
        items = emptyList()
        page = 1; hasMore = false
        runCatching { Query2Repo.defaulterHistory(page) }
            .onSuccess { items = it; hasMore = it.isNotEmpty() }
            .onFailure {
                // Rethrowing cancellation lets a reloadKey change cancel this run quietly instead
                // of showing it as an error.
                if (it is CancellationException) throw it
                when {
                    it.isQuery2Unauthorized() -> onRequireLogin()
                    it.isQuery2EndpointMissing() -> unavailable = true
                    else -> err = it.query2ErrorText()
                }
            }
        loading = false
    }

    // Fetches page + 1 and appends it. loadingMore blocks overlapping calls, and hasMore stops
    // requests after an empty page.
    fun loadMore() {
        if (loadingMore || !hasMore) return
        loadingMore = true
        // The captured key is compared after the request. For example, load more starts with key
        // 0, the user refreshes to key 1 and page resets to 1; the late page 2 reply then sees 0 ≠
        // 1 and is dropped.
        val key = reloadKey
        scope.launch {
            runCatching { Query2Repo.defaulterHistory(page + 1) }
                .onSuccess {
                    if (key != reloadKey) return@onSuccess
                    // An empty page ends paging without advancing page.
                    if (it.isEmpty()) hasMore = false
                    else {
                        // Entries are de-duplicated by the (id, keyword) pair, so records that
                        // move onto the next page when new ones are added are not listed twice.
                        val known = items.map { e -> e.id to e.keyword }.toSet()
                        items = items + it.filter { e -> (e.id to e.keyword) !in known }
                        // The page still advances even if every returned entry was filtered out as
                        // a duplicate.
                        page += 1
                    }
                }
                .onFailure {
                    // Stale failures are dropped as well. An unavailable endpoint switches the
                    // whole screen to the unavailable card, while other errors only toast and keep
                    // the loaded list.
                    if (key != reloadKey) return@onFailure
                    when {
                        it.isQuery2Unauthorized() -> onRequireLogin()
                        it.isQuery2EndpointMissing() -> unavailable = true
                        else -> toast(ctx, it.query2ErrorText())
                    }
                }
            // Cleared even for a stale response, so the load-more button never stays stuck in its
            // loading state after a refresh.
            loadingMore = false
        }
    }

    Q2Scaffold(
        title = "失信人查询记录",
        onBack = onBack,
        actions = { Q2TopBarAction("刷新") { reloadKey += 1 } },
    ) {
        // Precedence is loading, unavailable, error, empty, list; the first true branch owns the
        // whole screen.
        when {
            loading -> Q2LoadingBlock("查询记录加载中…")
            unavailable -> Column(
                Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 16.dp),
            ) {
                Q2UnavailableCard(
                    title = "失信人查询记录接口暂不可用",
                    body = "后端（backend.example）暂未提供失信人历史接口，实测 POST /api/free/defaulter_history 返回 404。",
                    footnote = "接口上线后本页自动可用；历史记录含敏感信息，仅本人可见。",
                    onRetry = { reloadKey += 1 },
                )
            }
            err != null -> Column(
                Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 16.dp),
            ) {
                Q2ErrorCard(err!!, onRetry = { reloadKey += 1 })
            }
            // Reached only after a successful first page with no entries.
            items.isEmpty() -> Q2EmptyBlock("暂无查询记录", "完成失信人查询后，记录会自动保存在这里")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 34.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The header count is the number of loaded entries, not a server total.
                item { Q2Section("查询记录", "HISTORY · ${items.size}") }
                itemsIndexed(items) { _, it ->
                    DefaulterHistoryCard(it)
                }
                if (hasMore) {
                    item {
                        // Re-checks loadingMore at the click so repeated taps during a load do
                        // nothing.
                        SuchaCard(onClick = { if (!loadingMore) loadMore() }, accent = SuchaCyan) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.History, null, Modifier.size(16.dp), tint = SuchaCyan)
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    if (loadingMore) "加载中…" else "加载更多",
                                    fontSize = 13.sp, color = SuchaCyan, fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                }
                item { Q2DisclaimerCallout() }
            }
        }
    }
}

/** 单条查询记录卡片（可展开看结果） */
@Composable
private fun DefaulterHistoryCard(item: DefaulterHistoryItem) {
    // Keyed on id and createTime, so when a different record lands in this list position its card
    // starts collapsed instead of taking over the previous expanded state.
    var expanded by remember(item.id, item.createTime) { mutableStateOf(false) }
    // A record with no result counts as zero cases, so its chip reads 0 条 and expanding it shows
    // nothing.
    val cases = item.result?.cases ?: emptyList()
    SuchaCard(padding = 14.dp, accent = SuchaCyan) {
        Row(
            Modifier.fillMaxWidth().clickable { expanded = !expanded },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(Brush.linearGradient(listOf(SuchaCyanSoft, Color(0xFFD8E9FF))))
                    .border(0.8.dp, SuchaCyan.copy(alpha = 0.28f), RoundedCornerShape(13.dp)),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Person, null, Modifier.size(21.dp), tint = SuchaCyanDeep) }
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f)) {
                // The heading falls back from the saved keyword to the result's subject and then
                // to a fixed label.
                Text(
                    item.keyword.ifBlank { item.result?.subject.orEmpty().ifBlank { "未知主体" } },
                    fontSize = 14.5.sp,
                    color = SuchaText,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    item.createTime.ifBlank { "时间未知" },
                    fontSize = 10.5.sp,
                    color = SuchaGrayText,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.4.sp,
                )
            }
            Q2Chip("${cases.size} 条", SuchaCyan)
            Spacer(Modifier.width(4.dp))
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                null, Modifier.size(18.dp), tint = SuchaGrayText,
            )
        }
        // The whole header row toggles expanded; the cases are listed in the same numbered
        // toString form as on the query screen.
        AnimatedVisibility(visible = expanded) {
            Column(Modifier.fillMaxWidth().padding(top = 12.dp)) {
                cases.forEachIndexed { i, c ->
                    Q2ResultRow("案件 #${i + 1}", c.toString())
                }
            }
        }
    }
}
