/*
 * Checks the sheet data built from each game's bundled image: it turns back into the same image, a
 * colour change repaints only that colour's areas, and tinting leaves editable parts alone.
 */
package com.dalrozo.gamecomboy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import com.dalrozo.gamecomboy.games.GameManager
import com.dalrozo.gamecomboy.games.t_dino.DinoGame
import com.dalrozo.gamecomboy.sheet_datas.SheetController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameSheetDataTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun parseThenToBitmapGivesBackTheSameSheet() {
        for (game in GameManager.gameList) {
            // For every game in GameManager.gameList, the default sheet data rebuilt as one bitmap
            // matches its asset pixel for pixel; the game key is the failure message.
            assertTrue(game, asset(game).sameAs(SheetController.createDefaultGameSheetData(context, game).toBitmap()))
        }
    }

    @Test
    fun aColourChangeReachesOnlyItsKeysRectangles() {
        val sheet = SheetController.createDefaultGameSheetData(context, "dino")
        val colors = ArrayList(sheet.getFrameColorData("colors")!!.sheets)
        colors[1] = 0xFF102030.toInt()
        // putColorData refuses the dino part's key and accepts the colours key.
        assertFalse(sheet.putColorData("dino", colors))
        assertTrue(sheet.putColorData("colors", colors))
        val before = asset("dino")
        val after = sheet.toBitmap()
        val changed = HashSet<Point>()
        for (x in 0 until before.width) for (y in 0 until before.height) {
            if (before.getPixel(x, y) != after.getPixel(x, y)) changed.add(Point(x, y))
        }
        // Only a 2×2 block starting at (2, 136) changes, and no other pixel of the image does.
        assertEquals(setOf(Point(2, 136), Point(3, 136), Point(2, 137), Point(3, 137)), changed)
        assertEquals(0xFF102030.toInt(), after.getPixel(2, 136))
    }

    @Test
    fun tintingTouchesOnlyNonEditableFrames() {
        val sheet = SheetController.createDefaultGameSheetData(context, "dino")
        // Copies of every frame are taken first, so changes made in place show up in the
        // comparison.
        val before = sheet.imageDataMap.mapValues { (_, data) -> data.sheets.map { Bitmap.createBitmap(it) } }
        DinoGame(context, sheet).tintGameSheetData(sheet, 0xFF102030.toInt())
        for ((key, data) in sheet.imageDataMap) {
            data.sheets.forEachIndexed { frame, bitmap ->
                if (data.canEdit) {
                    assertTrue(key, before.getValue(key)[frame].sameAs(bitmap))
                } else {
                    // Each non-editable frame's top-left pixel takes the tint colour.
                    assertEquals(key, 0xFF102030.toInt(), bitmap.getPixel(0, 0))
                }
            }
        }
        // The non-editable parts are exactly these five keys.
        assertEquals(setOf("numbers", "high", "replay", "menu", "game_over"), sheet.imageDataMap.filterValues { !it.canEdit }.keys)
    }

    /**
     * Decodes the image in the assets folder named after the game.
     */
    private fun asset(game: String): Bitmap = context.assets.open("$game/image.png").use { BitmapFactory.decodeStream(it) }
}
