/*
 * Checks the main screen: the order of its games list, the thumbnail painted in each row, the row
 * buttons that open a game's theme screen or play screen, and that a theme created while the
 * screen was away is picked up when it resumes.
 */
package com.dalrozo.gamecomboy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import android.widget.ListView
import com.dalrozo.gamecomboy.components.PainterView
import com.dalrozo.gamecomboy.databases.DB
import com.dalrozo.gamecomboy.games.GameFactory
import com.dalrozo.gamecomboy.games.GameScene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = resetApp()

    @Test
    fun eachGameHasARowWithADrawnThumbnailAndItsButtons() {
        val activity = start(MainActivity::class.java).get()
        val list = activity.findViewById<ListView>(R.id.lvGames)
        // The adapter holds game scenes in this order.
        assertEquals(listOf("tzfe", "u_car", "dino"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as GameScene).getGameKey() })
        assertEquals(3, list.childCount)
        for (row in 0 until 3) {
            val painter = list.getChildAt(row).findViewById<PainterView>(R.id.pvGame)
            // Each row's painter is drawn into an offscreen bitmap of its own size.
            val bitmap = Bitmap.createBitmap(painter.width, painter.height, Bitmap.Config.ARGB_8888)
            painter.draw(Canvas(bitmap))
            val colours = HashSet<Int>()
            // Every second pixel in both directions is sampled; more than three colours means a
            // picture was drawn, not a blank fill.
            for (x in 0 until bitmap.width step 2) for (y in 0 until bitmap.height step 2) colours.add(bitmap.getPixel(x, y))
            assertTrue("row $row", colours.size > 3)
        }

        // The second row's theme button starts ThemeActivity with "u_car" as the game extra, and
        // the third row's play button starts DinoActivity with "dino".
        list.getChildAt(1).findViewById<ImageView>(R.id.ivTheme).performClick()
        val theme = shadowOf(activity).nextStartedActivity
        assertEquals(ThemeActivity::class.java.name, theme.component!!.className)
        assertEquals("u_car", theme.getStringExtra("game"))
        list.getChildAt(2).findViewById<ImageView>(R.id.ivPlay).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(DinoActivity::class.java.name, play.component!!.className)
        assertEquals("dino", play.getStringExtra("game"))
    }

    @Test
    fun aThumbnailFollowsTheThemeSelectedMeanwhile() {
        val main = start(MainActivity::class.java)
        // The theme screen opens on top of the running main screen, and the index of its single
        // theme row is kept.
        val idx = DB.getGameDB(main.get()).let { start(ThemeActivity::class.java, "game" to "dino"); it.select().single().idx!! }
        // After main pauses and resumes, the dino scene holds the very sheet data the factory
        // gives for that theme.
        main.pause().resume()
        val dino = main.get().adapter.getItem(2)!!
        assertSame(GameFactory.instance.getObject(main.get(), idx), dino.sheetData)
    }
}
