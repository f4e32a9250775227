/*
 * Connection phases published by ImClient.state; FAILED means reconnect attempts ran out.
 */
package com.caldavia.sucha.core.im

enum class ImConnectionState {
    IDLE,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    CLOSED,
    FAILED,
}
