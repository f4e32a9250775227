package com.caldavia.sucha.ui.map2

/** 地图工具页的一格：标题、副标题、等宽代号、图标资源路径、点击后交给 onOpen 的路由。 */
data class Map2Tool(
    val title: String,
    val subtitle: String,
    val code: String,
    val icon: String,
    val route: String,
)
