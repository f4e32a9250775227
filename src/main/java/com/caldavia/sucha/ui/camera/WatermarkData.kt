package com.caldavia.sucha.ui.camera

/**
 * 水印内容（实时预览 HUD 与拍照成图共用）：品牌、时间、地址、坐标、定位 META 行、是否疑似模拟位置。
 */
internal data class WatermarkData(
    val brand: String,
    val time: String,
    val address: String,
    val coordinate: String,
    val meta: String,
    val isMock: Boolean,
)
