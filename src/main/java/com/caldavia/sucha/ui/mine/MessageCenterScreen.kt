/*
 * Renders the personal-center message list and turns loosely shaped notice JSON into AppNotice
 * rows. MessageCenterScreen reads the items, loading, busy and error flows from
 * MessageCenterViewModel, starts one load on entry, and sends single deletes and the two bulk
 * actions back to the model, showing each result message as a toast. One infinite pulse value is
 * created at screen level and passed down, so the stats dot and every unread card dot breathe in
 * step. parseNoticeList is the entry point for conversion; toNotice relies on the textOf, longOf,
 * isReadFlag and stripHtml helpers to accept several field namings and HTML bodies.
 */
package com.caldavia.sucha.ui.mine

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlin.math.abs
import com.caldavia.sucha.ui.authz.AuthzPendingStore
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.HudGradientNumber
import com.caldavia.sucha.ui.tech.MonoReadout
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** 个人中心消息页。 */
@Composable
fun MessageCenterScreen(
  titleText: String,
  onBack: () -> Unit,
  onOpenNotice: ((Long) -> Unit)? = null,
  /** 顶部「待处理授权申请」横幅点击回调。 */
  onOpenAuthz: (() -> Unit)? = null,
) {
  StatusBarAppearance(true)
  val context = LocalContext.current
  // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the list and
  // flags survive recomposition instead of being rebuilt with the composable.
  val model: MessageCenterViewModel = viewModel()
  val items by model.items.collectAsState()
  val loading by model.loading.collectAsState()
  val busy by model.busy.collectAsState()
  val loadError by model.error.collectAsState()
  // Holds the notice whose delete confirmation is open; null means no single-delete dialog is
  // shown.
  var pendingDelete by remember { mutableStateOf<AppNotice?>(null) }
  // True only while the delete-all confirmation dialog is showing.
  var confirmDeleteAll by remember { mutableStateOf(false) }

  // Keyed on Unit, so load runs once when the screen enters composition and not on every
  // recomposition.
  LaunchedEffect(Unit) { model.load() }

  // 未读指示点的呼吸动画。
  val inf = rememberInfiniteTransition(label = "msgPulse")
  // Pulse moves from 0.3 to 1 over 2200 ms and back. The dots map it with 0.35 + 0.65 * pulse, so
  // their alpha swings between 0.545 and 1.0.
  val pulse by inf.animateFloat(
    initialValue = 0.3f, targetValue = 1f,
    animationSpec = infiniteRepeatable(tween(2200, easing = FastOutSlowInEasing), RepeatMode.Reverse),
    label = "msgPulseAlpha",
  )
  // Recounted from the current items on each recomposition; it drives the top-bar badge, the stats
  // readout and the stats dot colour.
  val unreadNum = items.count { it.unread }

  Box(Modifier.fillMaxSize()) {
    TechBackground()
  Column(Modifier.fillMaxSize()) {
    MinePageTopBar(
      title = titleText,
      subtitle = "MSG.CENTER",
      onBack = onBack,
      actions = {
        if (!loading && unreadNum > 0) {
          // The badge is hidden while loading and whenever the count is zero.
          Text("$unreadNum", color = SuchaRed, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        }
      },
    )

    // 待处理授权申请：置顶醒目提示，点击回调 onAuthorize。
    val pendingAuthz by AuthzPendingStore.pending.collectAsState()
    // The banner appears only while the store's pending list is non-empty. Both the whole row and
    // the pill call onOpenAuthz, so a null callback makes both taps do nothing.
    if (pendingAuthz.isNotEmpty()) {
      Box(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp)) {
        Row(
          Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.horizontalGradient(listOf(Color(0xFFFFF6F2), Color(0xFFFFFDFB))))
            .border(1.dp, SuchaRed.copy(alpha = 0.32f), RoundedCornerShape(16.dp))
            .clickable { onOpenAuthz?.invoke() }
            .padding(horizontal = 13.dp, vertical = 11.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Box(
            Modifier
              .size(30.dp)
              .clip(RoundedCornerShape(10.dp))
              .background(SuchaRed.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
          ) {
            Text("!", color = SuchaRed, fontSize = 15.sp, fontWeight = FontWeight.Black)
          }
          Spacer(Modifier.width(10.dp))
          // Weight 1 lets the text take the leftover width, which keeps the pill pinned to the
          // right edge.
          Column(Modifier.weight(1f)) {
            Text(
              "有 ${pendingAuthz.size} 条定位授权申请待处理",
              color = SuchaText,
              fontSize = 14.sp,
              fontWeight = FontWeight.Black,
            )
            Spacer(Modifier.height(3.dp))
            Text("点击打开授权框，选择同意或拒绝", color = SuchaSubText, fontSize = 11.5.sp)
          }
          Spacer(Modifier.width(8.dp))
          Box(
            Modifier
              .clip(RoundedCornerShape(50))
              .background(SuchaRed.copy(alpha = 0.12f))
              .clickable { onOpenAuthz?.invoke() }
              .padding(horizontal = 11.dp, vertical = 7.dp),
          ) {
            Text("立即授权 ›", color = SuchaRed, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
          }
        }
      }
    }
    // 统计看板：消息总量 / 未读消息 + 操作。
    Box(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 4.dp)) {
      SuchaCard(padding = 16.dp, shape = RoundedCornerShape(20.dp), title = "MSG.STATS", highlight = true) {
        val lineColor = SuchaCyan
        Row(verticalAlignment = Alignment.CenterVertically) {
          // 左：消息总量
          Column(Modifier.weight(1f)) {
            Text("消息总量", color = SuchaSubText, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Bottom) {
              // The total counts every parsed item, read or unread.
              HudGradientNumber(items.size.toString(), fontSizeSp = 24f)
              Spacer(Modifier.width(3.dp))
              Text("条", color = SuchaSubText, fontSize = 10.5.sp, modifier = Modifier.padding(bottom = 3.dp))
            }
          }
          // A thin vertical divider whose gradient fades to transparent at both ends.
          Box(Modifier.width(0.6.dp).height(34.dp).background(Brush.verticalGradient(listOf(Color.Transparent, lineColor.copy(alpha = 0.3f), Color.Transparent))))
          Spacer(Modifier.width(18.dp))
          // 右：未读消息
          Column(Modifier.weight(1f)) {
            Text("未读消息", color = SuchaSubText, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
              // The dot follows the pulse only when there are unread items; otherwise it stays a
              // static grey.
              Box(Modifier.size(6.dp).clip(CircleShape).background(if (unreadNum > 0) SuchaRed.copy(alpha = 0.35f + 0.65f * pulse) else SuchaGrayText.copy(alpha = 0.5f)))
              Spacer(Modifier.width(8.dp))
              MonoReadout(unreadNum.toString(), unit = "条", valueColor = if (unreadNum > 0) SuchaRed else SuchaSubText, valueSizeSp = 24f, unitSizeSp = 11.5f)
            }
          }
        }
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(0.6.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, lineColor.copy(alpha = 0.16f), Color.Transparent))))
        Spacer(Modifier.height(12.dp))
        // 操作行：全部标已读 / 全部删除
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
          // Enabled only when no request is running, the list is not loading and at least one item
          // is unread, so taps cannot overlap. The ok flag is ignored and only the message is
          // toasted.
          NoticeActionChip("全部已读", SuchaCyan, enabled = !busy && !loading && items.any { it.unread }) {
            model.markAllRead { _, msg -> toast(context, msg) }
          }
          Spacer(Modifier.width(10.dp))
          // This does not call the model. It only opens the delete-all confirmation dialog below.
          NoticeActionChip("全部删除", SuchaRed, enabled = !busy && !loading && items.isNotEmpty()) { confirmDeleteAll = true }
        }
      }
    }
    Spacer(Modifier.height(12.dp))

    // Loading is checked first, so the spinner replaces even a non-empty list during a reload. The
    // empty state shows loadError when it is set, or a default hint otherwise.
    when {
      // Weight 1 gives this area all the height left under the stats card.
      loading -> Box(Modifier.weight(1f).fillMaxWidth(), Alignment.TopStart) { LoadingView("公告加载中…") }
      items.isEmpty() -> Box(Modifier.weight(1f).fillMaxWidth(), Alignment.TopStart) {
        NoticeEmptyState("暂无消息", loadError ?: "系统公告会显示在这里", "static/tech/round/mine/wodexiaoxi.png")
      }
      else -> LazyColumn(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        contentPadding = PaddingValues(start = 18.dp, end = 18.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
      ) {
        // The key pairs the index with the id because rows without a real id can get the same
        // derived id when their text matches, and LazyColumn rejects duplicate keys. As a result,
        // removing an earlier row shifts the keys of every row after it.
        itemsIndexed(items, key = { index, notice -> "$index-${notice.id}" }) { _, notice ->
          MessageCard(
            notice = notice,
            pulse = pulse,
            onDelete = { pendingDelete = notice },
            onClick = { onOpenNotice?.invoke(notice.id) },
          )
        }
      }
    }
  }
  }

  // A failed deleteNotice leaves the dialog open so the user can retry or cancel. The toast is
  // shown in both cases.
  pendingDelete?.let { notice ->
    SuchaDialog(
      onDismiss = { pendingDelete = null },
      title = { Text("删除确认") },
      confirmButton = {
        TextButton(
          onClick = {
            model.deleteNotice(notice.id) { ok, msg ->
              if (ok) pendingDelete = null
              toast(context, msg)
            }
          },
        ) { Text("确认", color = SuchaRed, fontWeight = FontWeight.SemiBold) }
      },
      dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text("取消", color = SuchaSubText) } },
      text = {
        Text(
          "确定删除这条消息吗？",
          color = Color.Black.copy(alpha = 0.82f),
          fontSize = 15.sp,
        )
      },
      shape = RoundedCornerShape(20.dp),
      containerColor = Color.White,
    )
  }

  if (confirmDeleteAll) {
    // The dialog closes before deleteAll is sent, so a failure is reported only through the toast.
    SuchaDialog(
      onDismiss = { confirmDeleteAll = false },
      title = { Text("删除确认") },
      confirmButton = {
        TextButton(
          onClick = {
            confirmDeleteAll = false
            model.deleteAll { _, msg -> toast(context, msg) }
          },
        ) { Text("确认", color = SuchaRed, fontWeight = FontWeight.SemiBold) }
      },
      dismissButton = { TextButton(onClick = { confirmDeleteAll = false }) { Text("取消", color = SuchaSubText) } },
      text = { Text("确定删除全部消息吗？", color = Color.Black.copy(alpha = 0.82f), fontSize = 15.sp) },
      shape = RoundedCornerShape(20.dp),
      containerColor = Color.White,
    )
  }
}

/** 消息中心：无数据空态，图标 + 标题 + 可选副标题。 */
@Composable
private fun NoticeEmptyState(title: String, subtitle: String, iconResRemote: String) {
  // fillMaxSize with a centred arrangement centres the content within the box the caller provides.
  Column(
    Modifier.fillMaxSize().padding(horizontal = 36.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Center,
  ) {
    AssetImage(iconResRemote, Modifier.size(64.dp))
    Spacer(Modifier.height(18.dp))
    Text(
      title, color = SuchaSubText, fontSize = 15.sp, fontWeight = FontWeight.Medium,
      textAlign = TextAlign.Center, lineHeight = 21.sp,
    )
    // A blank subtitle also drops its spacer, so the title is not followed by an empty gap.
    if (subtitle.isNotBlank()) {
      Spacer(Modifier.height(6.dp))
      Text(subtitle, color = SuchaGrayText, fontSize = 12.sp, textAlign = TextAlign.Center)
    }
  }
}

/** 消息中心操作 chip：胶囊描边，全部已读/全部删除。 */
@Composable
private fun NoticeActionChip(label: String, color: Color, enabled: Boolean, onClick: () -> Unit) {
  // RoundedCornerShape(50) is a percentage, which makes a full pill at any chip height.
  val shape = RoundedCornerShape(50)
  // One factor scales every alpha. When disabled, the text is 0.35, the fill 0.035 and the border
  // 0.14.
  val a = if (enabled) 1f else 0.35f
  Box(
    Modifier
      .clip(shape)
      .background(color.copy(alpha = 0.10f * a))
      .border(1.dp, color.copy(alpha = 0.4f * a), shape)
      .clickable(enabled = enabled, onClick = onClick)
      .padding(horizontal = 12.dp, vertical = 7.dp),
  ) {
    Text(label, color = color.copy(alpha = a), fontSize = 11.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
  }
}

/**
 * Draws one notice row: an icon, the title with an optional unread tag, a two-line content
 * preview, the time with a status dot, and an optional delete button. The pulse value comes from
 * the screen so all unread dots animate together. onDelete only reports the tap; the screen owns
 * confirmation and the model call.
 */
@Composable
private fun MessageCard(
  notice: AppNotice,
  pulse: Float,
  onDelete: () -> Unit,
  /** 点击整条消息的回调，默认不做处理。 */
  onClick: () -> Unit = {},
) {
  // 未读消息显示「未读」标签与脉冲红点；有 id 的消息显示删除键。
  val unread = notice.unread
  SuchaCard(padding = 0.dp, shape = RoundedCornerShape(18.dp)) {
      Row(
        Modifier.fillMaxWidth().clickable { onClick() }.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // 标题含「系统」用系统消息图标，否则用我的消息图标。
        AssetImage(
          path = if (notice.title.contains("系统")) "static/tech/round/mine/xitongxiaoxi.png"
          else "static/tech/round/mine/wodexiaoxi.png",
          modifier = Modifier.size(44.dp),
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
          Row(verticalAlignment = Alignment.CenterVertically) {
            // A single line with weight 1 lets the title ellipsize before it can push the unread
            // tag out of the row.
            Text(
              notice.title.ifBlank { "系统公告" },
              color = SuchaText,
              fontSize = 15.sp,
              fontWeight = FontWeight.Bold,
              letterSpacing = 0.2.sp,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis,
              modifier = Modifier.weight(1f),
            )
            if (unread) {
              Spacer(Modifier.width(8.dp))
              Box(
                Modifier
                  .clip(RoundedCornerShape(6.dp))
                  .background(SuchaRed)
                  .padding(horizontal = 6.dp, vertical = 1.dp),
              ) { Text("未读", color = Color.White, fontSize = 9.5.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace) }
            }
          }
          Spacer(Modifier.height(5.dp))
          Text(
            notice.content.ifBlank { "暂无详情" },
            color = SuchaSubText,
            fontSize = 12.sp,
            lineHeight = 17.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
          )
          Spacer(Modifier.height(7.dp))
          // 时间：状态点 + 等宽时间戳
          Row(verticalAlignment = Alignment.CenterVertically) {
            // Unread dots follow the shared pulse; read dots stay cyan at half alpha.
            Box(
              Modifier.size(4.dp).clip(CircleShape).background(
                if (unread) SuchaRed.copy(alpha = 0.35f + 0.65f * pulse) else SuchaCyan.copy(alpha = 0.5f),
              ),
            )
            Spacer(Modifier.width(6.dp))
            Text(
              notice.createTime.ifBlank { "--" },
              color = SuchaGrayText,
              fontSize = 10.5.sp,
              fontFamily = FontFamily.Monospace,
              letterSpacing = 0.5.sp,
            )
          }
        }
        // 仅 id 为正的消息可删除。
        if (notice.id > 0) {
          // toNotice gives rows without a positive id a negative derived id, so those rows never
          // show a delete button.
          Spacer(Modifier.width(10.dp))
          // 删除键：描边圆角方块 + 删除图标。
          Box(
            Modifier
              .size(32.dp)
              .clip(RoundedCornerShape(8.dp))
              .background(SuchaRed.copy(alpha = 0.08f))
              .border(1.dp, SuchaRed.copy(alpha = 0.30f), RoundedCornerShape(8.dp))
              .clickable { onDelete() },
            contentAlignment = Alignment.Center,
          ) { Icon(Icons.Filled.Delete, contentDescription = "删除", tint = SuchaRed.copy(alpha = 0.9f), modifier = Modifier.size(15.dp)) }
        }
      }
    }
}

/**
 * Matches from a '<' to the next '>' without regard to nesting or quoting. A stray '<' with no
 * later '>' stays in the text. The pattern is compiled once at top level.
 */
private val HTML_TAG_REGEX = Regex("<[^>]*>")

/**
 * Accepts a bare array or an object wrapping one under rows, list or data, tried in that order. A
 * key that is present but not an array falls through: {"rows":null,"list":[…]} uses list. Null or
 * primitive input yields an empty list. Array elements that are not objects, and rows toNotice
 * rejects, are dropped.
 */
internal fun parseNoticeList(data: JsonElement?): List<AppNotice> {
  val rows = when (data) {
    is JsonArray -> data
    is JsonObject -> data["rows"] as? JsonArray
      ?: data["list"] as? JsonArray
      ?: data["data"] as? JsonArray
      ?: JsonArray(emptyList())
    else -> JsonArray(emptyList())
  }
  return rows.mapNotNull { (it as? JsonObject)?.toNotice() }
}

// 兼容多种字段命名：id=noticeId/id、title=noticeTitle/title/contentTitle、content 为 HTML 需剥标签、
// time=createTime/addTime/createDate/updateTime；无正 id 时用内容哈希兜底。
private fun JsonObject.toNotice(): AppNotice? {
  // Yields 0 when neither key gives a parsable long, and the return then replaces it with a
  // derived id. The hash is widened before abs: a hashCode of Int.MIN_VALUE becomes 2147483648,
  // giving an id of -2147483649, whereas an Int abs would have stayed negative.
  val id = longOf("noticeId", "id")
  val title = textOf("noticeTitle", "title", "contentTitle")
  // Content is stripped before the blank check below, so a body made only of tags such as "<br/>"
  // counts as blank.
  val content = stripHtml(textOf("noticeContent", "content", "noticeMsg"))
  val time = textOf("createTime", "addTime", "createDate", "updateTime")
  // A timestamp alone is not enough. A row with no positive id, title or content is dropped even
  // if it has a time.
  if (id <= 0 && title.isBlank() && content.isBlank()) return null
  val readed = isReadFlag()
  // When there is no positive id, the id is derived from the String.hashCode of title + content +
  // time, widened to Long. It is stable for identical text and is always negative.
  return AppNotice(
    id = if (id > 0) id else -abs((title + content + time).hashCode().toLong()) - 1,
    title = title,
    content = content,
    createTime = time,
    unread = !readed,
  )
}

// 已读：取 readed/isRead/readStatus/read 中首个存在的字段，值为 1 或 true 即已读；无字段时按未读。
private fun JsonObject.isReadFlag(): Boolean {
  // The first key present wins even when its value is not recognised: {"readed":0,"isRead":1}
  // reads as unread. An object or array value fails the cast and also means unread.
  val v = (this["readed"] ?: this["isRead"] ?: this["readStatus"] ?: this["read"]) as? JsonPrimitive ?: return false
  // A JSON null is a JsonPrimitive with null content, so {"readed":null} ends here as unread.
  val s = v.contentOrNull ?: return false
  // Only "1" or a case-insensitive "true" counts as read; "2", "yes" and "false" all mean unread.
  return s == "1" || s.equals("true", ignoreCase = true)
}

/**
 * Returns the first key whose trimmed primitive content is non-empty. JSON nulls, blank strings,
 * objects and arrays are skipped: {"noticeTitle":"  ","title":"A"} gives "A". Returns an empty
 * string when no key qualifies.
 */
private fun JsonObject.textOf(vararg keys: String): String {
  for (k in keys) {
    val v = (this[k] as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
    if (v.isNotEmpty()) return v
  }
  return ""
}

/**
 * A value that is present but not parsable falls through to the next key:
 * {"noticeId":"abc","id":"7"} gives 7. Quoted numbers parse, but decimals such as "7.0" do not.
 * Returns 0 when nothing parses, which toNotice treats as having no id.
 */
private fun JsonObject.longOf(vararg keys: String): Long {
  for (k in keys) {
    val v = (this[k] as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
    // Trimming first lets " 12 " parse as 12; toLongOrNull would reject the surrounding spaces.
    if (v.isNotEmpty()) v.toLongOrNull()?.let { return it }
  }
  return 0L
}

// 把 HTML 标签替换为空格、解码常见实体并压缩空白，转成纯文本。
private fun stripHtml(html: String): String {
  // Tags are removed before entities are decoded, so an escaped "&lt;b&gt;" survives as the
  // literal text "<b>". Tags become spaces so neighbouring blocks do not merge: "<p>a</p><p>b</p>"
  // becomes "a b".
  return html
    .replace(HTML_TAG_REGEX, " ")
    .replace("&nbsp;", " ").replace("&amp;", "&").replace("&lt;", "<")
    .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
    .replace(Regex("\\s+"), " ").trim()
}
