package com.caldavia.sucha.ui.im

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.caldavia.sucha.ui.common.EmptyState
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaCyanSoft
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGoldSoft
import com.caldavia.sucha.ui.theme.SuchaRed

/**
 * 在线客服 / 私信聊天页：历史 + 实时消息，发文字或图片，失败可重试，断线横幅点击重连。
 * [kefuUserId] 为 0 时由 [ImChatViewModel] 解析在线客服。
 */
@Composable
fun KefuChatScreen(
    onBack: () -> Unit,
    onNeedLogin: () -> Unit,
    onOpenList: () -> Unit,
    kefuUserId: Long = 0L,
    nickName: String = "",
    avatar: String = "",
) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val vm: ImChatViewModel = viewModel()
    val state by vm.state.collectAsState()
    var input by remember { mutableStateOf("") }
    val previewUrl = remember { mutableStateOf("") }

    LaunchedEffect(Unit) { vm.start(kefuUserId, nickName, avatar) }
    LaunchedEffect(vm) { vm.toasts.collect { toast(context, it) } }

    // 回到前台时补连；离开页面时断开长连接。
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, vm) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.reconnect()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            vm.disconnect()
        }
    }

    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(vm::sendImage)
    }

    val chatItems = remember(state.messages) { buildChatItems(state.messages) }
    val listState = rememberLazyListState()
    LaunchedEffect(chatItems.size) {
        if (chatItems.isNotEmpty()) listState.animateScrollToItem(chatItems.lastIndex)
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(
                title = state.targetName,
                onBack = onBack,
                actions = {
                    Text(
                        "消息",
                        fontSize = 14.sp,
                        color = SuchaCyanDeep,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.clickable(onClick = onOpenList).padding(horizontal = 8.dp, vertical = 6.dp),
                    )
                },
            )

            state.connectionBanner?.let { banner ->
                Text(
                    banner,
                    fontSize = 12.sp,
                    color = SuchaGold,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(SuchaGoldSoft)
                        .clickable { vm.reconnect() }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }

            Box(Modifier.weight(1f).fillMaxWidth()) {
                when {
                    !state.loggedIn -> EmptyState(
                        title = "登录后联系客服",
                        desc = "登录后可与在线客服实时沟通",
                        iconAsset = "static/tech/mine/zaixiankefu.png",
                        buttonText = "去登录",
                        onButton = onNeedLogin,
                    )

                    state.loading && state.messages.isEmpty() -> ImChatSkeleton()

                    state.error.isNotBlank() && state.messages.isEmpty() -> EmptyState(
                        title = "消息加载失败",
                        desc = state.error,
                        iconAsset = "static/tech/mine/zaixiankefu.png",
                        buttonText = "重新加载",
                        onButton = { vm.refresh() },
                    )

                    else -> LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        items(chatItems, key = { it.key }, contentType = { it is ImChatItem.Day }) { item ->
                            when (item) {
                                is ImChatItem.Day -> DayDivider(item.label)
                                is ImChatItem.Bubble -> ChatMessageRow(
                                    msg = item.message,
                                    onPreviewImage = remember { PreviewUrlSetter(previewUrl) },
                                    onRetry = remember(vm) { RetryMessageHandler(vm) },
                                )
                            }
                        }
                    }
                }
            }

            if (state.loggedIn) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(Color(0xF7FFFFFF))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(SuchaCyanSoft)
                            .clickable(enabled = !state.uploading) { pickImage.launch("image/*") },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (state.uploading) {
                            CircularProgressIndicator(Modifier.size(18.dp), color = SuchaCyan, strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.Filled.Add, contentDescription = "发送图片", tint = SuchaCyanDeep)
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    Box(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(19.dp))
                            .background(Color.White)
                            .border(0.8.dp, SuchaCyan.copy(alpha = 0.25f), RoundedCornerShape(19.dp))
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    ) {
                        if (input.isEmpty()) Text("请输入消息…", fontSize = 14.sp, color = ImWeakText)
                        BasicTextField(
                            value = input,
                            onValueChange = { input = it },
                            textStyle = TextStyle(fontSize = 14.sp, color = ImBubbleText),
                            maxLines = 4,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(
                        "发送",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = Color.White,
                        modifier = Modifier
                            .clip(RoundedCornerShape(19.dp))
                            .background(if (input.isBlank() || state.sending) SuchaCyan.copy(alpha = 0.45f) else SuchaCyan)
                            .clickable {
                                if (input.isNotBlank() && !state.sending) {
                                    vm.sendText(input)
                                    input = ""
                                }
                            }
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                    )
                }
            }
        }
        ImImagePreviewDialog(url = previewUrl.value, onDismiss = { previewUrl.value = "" })
    }
}

/** 跨天分隔线。 */
@Composable
internal fun DayDivider(label: String) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Text(
            label,
            fontSize = 11.sp,
            color = ImWeakText,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(Color(0x14000000))
                .padding(horizontal = 10.dp, vertical = 3.dp),
        )
    }
}

/** 一条消息：对方在左、自己在右；图片可点开大图；发送中转圈，失败显示原因并可点击重试。 */
@Composable
internal fun ChatMessageRow(
    msg: ImUiMessage,
    onPreviewImage: (String) -> Unit,
    onRetry: (ImUiMessage) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (msg.isSelf) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (!msg.isSelf) {
            ImAvatar(msg.avatar, 38.dp, msg.displayName)
            Spacer(Modifier.width(10.dp))
        }
        Column(horizontalAlignment = if (msg.isSelf) Alignment.End else Alignment.Start) {
            Text(
                if (msg.isSelf) hourMinuteOf(msg.timeMillis) else "${msg.displayName}  ${hourMinuteOf(msg.timeMillis)}",
                fontSize = 11.sp,
                color = ImWeakText,
            )
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (msg.isSelf && msg.isSending) {
                    CircularProgressIndicator(Modifier.size(14.dp), color = SuchaCyan, strokeWidth = 1.5.dp)
                    Spacer(Modifier.width(6.dp))
                }
                if (msg.isSelf && msg.isFailed) {
                    Box(
                        Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(SuchaRed)
                            .clickable { onRetry(msg) },
                        contentAlignment = Alignment.Center,
                    ) { Text("!", fontSize = 12.sp, color = Color.White, fontWeight = FontWeight.Bold) }
                    Spacer(Modifier.width(6.dp))
                }
                val shape = RoundedCornerShape(16.dp)
                if (msg.isImage) {
                    AsyncImage(
                        model = normalizeImageUrl(msg.content),
                        contentDescription = "图片消息",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(150.dp)
                            .clip(shape)
                            .background(SuchaCyanSoft)
                            .clickable { onPreviewImage(msg.content) },
                    )
                } else {
                    Text(
                        msg.content,
                        fontSize = 15.sp,
                        color = if (msg.isSelf) Color.White else ImBubbleText,
                        modifier = Modifier
                            .sizeIn(maxWidth = 240.dp)
                            .clip(shape)
                            .background(if (msg.isSelf) SuchaCyan else Color.White)
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    )
                }
            }
            if (msg.isFailed && msg.error.isNotBlank()) {
                Spacer(Modifier.height(3.dp))
                Text(
                    msg.error,
                    fontSize = 11.sp,
                    color = SuchaRed,
                    modifier = Modifier.clickable { onRetry(msg) },
                )
            }
        }
        if (msg.isSelf) {
            Spacer(Modifier.width(10.dp))
            ImAvatar(msg.avatar, 38.dp, msg.displayName.ifBlank { "我" })
        }
    }
}
