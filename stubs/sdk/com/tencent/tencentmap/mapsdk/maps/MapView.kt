/*
 * Stand-in for the Tencent map SDK's MapView. The served SDK needs its native engine, which cannot load
 * here; this plain view owns one in-memory TencentMap, draws its markers as dots on a plain light ground
 * (covering the view's own background, as map tiles do), and passes a tap to the map's click listener.
 */
package com.tencent.tencentmap.mapsdk.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.widget.FrameLayout

class MapView(context: Context) : FrameLayout(context) {
    val map: TencentMap = TencentMap(this)
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(230, 60, 60) }

    init {
        setWillNotDraw(false)
    }

    fun onStart() = Unit
    fun onResume() = Unit
    fun onPause() = Unit
    fun onStop() = Unit
    fun onDestroy() = Unit

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.rgb(226, 236, 228))
        map.markers.forEach {
            val p = map.projection.toScreenLocation(it.position)
            canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), 12f, dot)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) map.tap(event.x, event.y)
        return true
    }
}
