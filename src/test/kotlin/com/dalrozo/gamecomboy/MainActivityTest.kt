package com.dalrozo.gamecomboy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ListView
import com.dalrozo.gamecomboy.components.PainterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun mainScreenShowsAThumbnailRowPerGame() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lvGames)
        assertEquals(3, list.adapter.count)
        println("children ${list.childCount} ${list.width}x${list.height}")
        val pv = list.getChildAt(0).findViewById<PainterView>(R.id.pvGame)
        println("pv ${pv.width}x${pv.height}")
        val bitmap = Bitmap.createBitmap(pv.width, pv.height, Bitmap.Config.ARGB_8888)
        pv.draw(Canvas(bitmap))
        val colors = HashSet<Int>()
        for (x in 0 until bitmap.width step 4) for (y in 0 until bitmap.height step 4) colors.add(bitmap.getPixel(x, y))
        println(colors.size)
        assertTrue(colors.size > 2)
    }
}
