/*
 * Hosts a Tencent MapView inside Compose, or shows a dark placeholder with an error text when the
 * view cannot be created. A DisposableEffect ties the remembered view to the lifecycle owner. Each
 * time the AndroidView update block runs, it reapplies the map type, UI switches, listeners,
 * camera and markers. A remembered one-slot array records the last camera placed from lat, lon and
 * zoom, so repeated updates leave the user's pan alone. A LaunchedEffect keyed on the same three
 * values animates the camera to that target, and nearly every SDK call is wrapped so that a thrown
 * error skips only that step.
 */
package com.caldavia.sucha.ui.map

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions

/**
 * 腾讯地图封装:
 *  - 相机移动/停止时回调 onCameraChange;
 *  - mapView 背景色显式设为深蓝;
 *  - gesturesEnabled 为 false 时关掉旋转/拖拽/缩放。
 */
@Composable
fun TencentMapView(
    lng: Double = Double.NaN,
    lat: Double,
    zoom: Float = 16f,
    modifier: Modifier = Modifier,
    gesturesEnabled: Boolean = true,
    markers: List<Pair<Double, Double>> = emptyList(),
    isNightMap: Boolean = true,
    isSatellite: Boolean = false,
    // true = 用 defaultMarker(180f) 图标标出 markers, 并在 (lat, lon) 处再加一个 Marker
    // false = 只按 SDK 默认样式标出 markers
    useDefaultMarker: Boolean = true,
    onMapReady: (TencentMap) -> Unit = {},
    onCameraChange: () -> Unit = {},
    // 经度也可写作 lon（与 lng 同义）
    lon: Double = lng,
    // 是否在 (lat, lon) 处标中心点（showMarker 与 showCenterMarker 同义）
    showCenterMarker: Boolean = true,
    showMarker: Boolean = showCenterMarker,
    // 是否显示"我的位置"蓝点（showMyLocation 与 showUserLocation 同义）
    showUserLocation: Boolean = false,
    showMyLocation: Boolean = showUserLocation,
    // 是否显示定位按钮
    locatable: Boolean = false,
    scrollEnabled: Boolean = true,
    // 定位页(Q12)传入；本视图的相机与投影不读它
    useMercator: Boolean = true,
    onMapLoaded: (TencentMap) -> Unit = {},
    onMapClick: ((LatLng) -> Unit)? = null,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current

    // 同意隐私协议后创建 MapView, 失败则为 null
    val mapView = remember {
        // Privacy consent is set before the constructor runs. Any Throwable from either call
        // yields null, and because the result is remembered the attempt is made once for this
        // composition.
        try {
            com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer.setAgreePrivacy(true)
            MapView(context)
        } catch (_: Throwable) {
            null
        }
    }
    if (mapView == null) {
        Box(
            modifier = modifier.background(Color(0xFF06101E)),
            contentAlignment = Alignment.Center
        ) {
            Text("地图加载失败", color = Color(0xFF9FB3CC), fontSize = 12.sp)
        }
        // Returning here skips the lifecycle binding, the AndroidView and the camera effect, so
        // nothing below ever sees a null view.
        return
    }

    // The camera last placed from lat, lon and zoom, so that an update with the same values keeps the
    // user's own pan and zoom.
    val placedCamera = remember { arrayOfNulls<Triple<Double, Double, Float>>(1) }

    // 生命周期绑定
    DisposableEffect(owner, mapView) {
        // Forwards each owner lifecycle event to the matching MapView callback; other events, such
        // as ON_CREATE, are ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> runCatching { mapView.onStart() }
                Lifecycle.Event.ON_RESUME -> runCatching { mapView.onResume() }
                Lifecycle.Event.ON_PAUSE -> runCatching { mapView.onPause() }
                Lifecycle.Event.ON_STOP -> runCatching { mapView.onStop() }
                Lifecycle.Event.ON_DESTROY -> runCatching { mapView.onDestroy() }
                else -> Unit
            }
        }
        owner.lifecycle.addObserver(observer)
        // Starts and resumes the view as soon as the effect runs, without waiting for the owner's
        // next event.
        runCatching { mapView.onStart() }
        runCatching { mapView.onResume() }
        // The observer is removed before onDestroy, so no later owner event reaches the destroyed
        // view. A change of owner or view disposes this effect and runs it again.
        onDispose {
            owner.lifecycle.removeObserver(observer)
            runCatching { mapView.onDestroy() }
        }
    }

    AndroidView(
        factory = { mapView },
        modifier = modifier,
        update = { mv -> // 参数变化时重新配置地图
            val map = runCatching { mv.map }.getOrNull() ?: return@AndroidView

            // 地图底板染成深蓝
            try {
                mv.setBackgroundColor(AndroidColor.rgb(10, 16, 36))
            } catch (_: Throwable) {}

            // 1011 = 卫星图, 1008 = 夜间图, 1000 = 普通图
            try { map.setMapType(if (isSatellite) 1011 else if (isNightMap) 1008 else 1000) } catch (_: Throwable) {}

            // 关 UI
            runCatching {
                map.uiSettings.isMyLocationButtonEnabled = locatable
                map.uiSettings.isZoomControlsEnabled = false
                map.uiSettings.isCompassEnabled = false
                map.uiSettings.isRotateGesturesEnabled = gesturesEnabled
                // Dragging needs both flags. With gesturesEnabled true and scrollEnabled false,
                // rotate and pinch zoom stay on but panning is blocked.
                map.uiSettings.isScrollGesturesEnabled = gesturesEnabled && scrollEnabled
                map.uiSettings.isZoomGesturesEnabled = gesturesEnabled
            }

            // 相机移动/停止时回调 onCameraChange
            runCatching {
                // Set on every update, which replaces the previous listener so the latest
                // onCameraChange lambda is called, both while moving and when the move finishes.
                map.setOnCameraChangeListener(object : TencentMap.OnCameraChangeListener {
                    override fun onCameraChange(position: CameraPosition) { onCameraChange() }
                    override fun onCameraChangeFinished(position: CameraPosition) { onCameraChange() }
                })
            }
            runCatching { map.isMyLocationEnabled = showMyLocation }
            // 点选地图
            runCatching {
                // When onMapClick is null, null is passed to the SDK in place of a listener.
                map.setOnMapClickListener(onMapClick?.let { click ->
                    object : TencentMap.OnMapClickListener {
                        override fun onMapClick(point: LatLng) { click(point) }
                    }
                })
            }
            // 通知外部拿到 map 实例
            runCatching { onMapReady(map) }
            runCatching { onMapLoaded(map) }

            val ll = LatLng(lat, lon)
            if (placedCamera[0] != Triple(lat, lon, zoom)) {
                // Example: after placing the camera at (31.2, 121.5, 16f), a recomposition with
                // the same three values skips moveCamera and keeps the user's panning. Changing
                // zoom to 17f stores the new triple and jumps the camera.
                placedCamera[0] = Triple(lat, lon, zoom)
                runCatching { map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom)) }
            }

            // 清掉旧 marker
            runCatching { map.clearAllOverlays() }

            if (useDefaultMarker) {
                // Overlays were cleared just above, so each update redraws markers from the
                // current list without duplicates. A null descriptor leaves the marker with the
                // SDK default icon.
                val bitmapDescriptor: BitmapDescriptor? =
                    runCatching {
                        BitmapDescriptorFactory.defaultMarker(180f)
                    }.getOrNull()

                // Destructuring shadows the parameters: inside this loop, lat and lon are the
                // pair's first and second values, so pairs must be ordered (lat, lon).
                markers.forEach { (lat, lon) ->
                    // 把每一个 marker 点加入到地图上
                    val opt = MarkerOptions(LatLng(lat, lon))
                    bitmapDescriptor?.let { opt.icon(it) }
                    runCatching {
                        map.addMarker(opt)
                    }
                }

                // 在 (lat, lon) 处再加一个 marker
                if (showMarker) {
                    // Uses ll, built from the outer lat and lon. This is reached only when
                    // useDefaultMarker is true; with it false, showMarker has no effect.
                    val markerObj = MarkerOptions(ll)
                    bitmapDescriptor?.let { markerObj.icon(it) }
                    runCatching {
                        map.addMarker(markerObj)
                    }
                }
            } else {
                // 只按 SDK 默认样式标出 markers
                markers.forEach { (lat, lon) ->
                    runCatching {
                        // No icon is set here, and this branch adds no center marker.
                        map.addMarker(MarkerOptions(LatLng(lat, lon)))
                    }
                }
            }
        }
    )

    // 坐标或缩放变化时, 动画移动相机
    LaunchedEffect(lon, lat, zoom) {
        // Runs on first composition and whenever lon, lat or zoom change, animating to the same
        // target the update block may already have jumped to. If the map cannot be fetched,
        // nothing happens.
        val map = runCatching { mapView.map }.getOrNull() ?: return@LaunchedEffect
        runCatching {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), zoom))
        }
    }
}
