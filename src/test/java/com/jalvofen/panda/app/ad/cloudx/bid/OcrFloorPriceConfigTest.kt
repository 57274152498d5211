package com.jalvofen.panda.app.ad.cloudx.bid

import com.jalvofen.libbase.appContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The OCR AdMob waterfall: units are requested from the highest estimated eCPM down to the floor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OcrFloorPriceConfigTest {

    @Before
    fun setUp() {
        appContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun waterfallRequestsOnlyUnitsPricedAtOrAboveTheFloor() {
        val all = OcrFloorPriceConfig.selectAdmobAdUnitIds(null)
        val prices = all.map { OcrFloorPriceConfig.estimateAdmobEcpm(it) }
        assertEquals(5, all.size)
        assertEquals(prices.sortedDescending(), prices)

        assertEquals(all.take(3), OcrFloorPriceConfig.selectAdmobAdUnitIds(prices[2]))
        // Above every unit's price only the best unit is still tried.
        assertEquals(all.take(1), OcrFloorPriceConfig.selectAdmobAdUnitIds(prices[0] * 10))
    }
}
