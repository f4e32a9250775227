package com.caldavia.sucha.ui.vip

/** 一项会员权益。 */
private data class VipBenefit(val title: String, val meta: String, val icon: String)
