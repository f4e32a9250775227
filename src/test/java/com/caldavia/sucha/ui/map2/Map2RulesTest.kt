package com.caldavia.sucha.ui.map2

import com.caldavia.sucha.core.net.OpenMeteoApi
import org.junit.Assert.assertEquals
import org.junit.Test

/** Rules the map tools rest on: measured area and distance texts, weather code, wind direction and force texts. */
class Map2RulesTest {

    @Test
    fun polygonAreaIsTheSameInEitherWindingAndNeedsThreePoints() {
        // 0.01° × 0.01° at the equator: about 1113.2 m × 1113.2 m
        val square = listOf(0.0 to 0.0, 0.0 to 0.01, 0.01 to 0.01, 0.01 to 0.0)
        val area = map2PolygonAreaM2(square)
        assertEquals(1_239_000.0, area, 1_239_000.0 * 0.005)
        assertEquals(area, map2PolygonAreaM2(square.reversed()), 1e-6)
        assertEquals(0.0, map2PolygonAreaM2(square.take(2)), 0.0)
    }

    @Test
    fun areaAndDistanceTexts() {
        assertEquals("2.000 亩（1,333 平方米）", map2FmtArea(1333.334))
        assertEquals("—", map2FmtArea(0.0))
        assertEquals("850 米", map2FmtDistance(850.0))
        assertEquals("2.50 公里", map2FmtDistance(2500.0))
        assertEquals("—", map2FmtDistance(Double.NaN))
    }

    @Test
    fun weatherCodeWindDirectionAndForceTexts() {
        assertEquals(listOf("晴", "多云", "中雨", "雷阵雨", "未知"), listOf(0, 2, 63, 95, 123).map(OpenMeteoApi::wmoText))
        assertEquals(listOf("北风", "东风", "西南风", "北风", "—"), listOf(0.0, 90.0, 225.0, 350.0, Double.NaN).map(OpenMeteoApi::windDirectionText))
        assertEquals(listOf("0 级", "3 级", "6 级", "12 级"), listOf(0.5, 15.0, 45.0, 120.0).map(OpenMeteoApi::windPowerText))
    }
}
