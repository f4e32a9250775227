package com.caldavia.sucha.ui.authz

/** Display state of an authorization record, with its label. */
enum class AuthzVisualState(val label: String) {
    /**
     * Adding a constant breaks the exhaustive whens in LocatedFriend until handled.
     */
    PENDING("待授权"),
    AUTHORIZED("已授权"),
    EXPIRED("已过期"),
    REFUSED("已拒绝"),
    UNKNOWN("未知"),
}
