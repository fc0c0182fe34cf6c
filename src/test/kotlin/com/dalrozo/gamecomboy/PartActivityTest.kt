/*
 * Checks the parts screen of one theme. A picked colour is written to the theme's image file at
 * once and is read back on reopening, and the thumbnail's timer exists only while the screen is
 * resumed. Editable parts list their frames and open the pixel editor with the theme index and the
 * part key.
 */
package com.dalrozo.gamecomboy

import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.azeesoft.lib.colorpicker.ColorPickerDialog
import com.dalrozo.gamecomboy.components.GameThumbnailView
import com.dalrozo.gamecomboy.databases.DB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PartActivityTest {
    @Before
    fun setUp() = resetApp()

    @Test
    fun aPickedColourIsSavedAtOnceAndStaysOnReopen() {
        val idx = themeOf("dino")
        val screen = start(PartActivity::class.java, "game" to "dino", "game_idx" to idx)
        // The third swatch of the first colour row.
        val swatch = screen.get().swatch(2)
        assertNotNull(screen.get().findViewById<GameThumbnailView>(R.id.gameThumbnailView).timer)

        swatch.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ColorPickerDialog
        val hexVal = dialog.findViewById<EditText>(R.id.hexVal)
        // The dialog opens on the swatch's current colour.
        assertEquals("#FF535353", hexVal.text.toString())
        hexVal.setText("#FF102030")
        dialog.findViewById<Button>(com.azeesoft.lib.colorpicker.R.id.pickerPositive).performClick()

        // The theme's saved image is read from app storage under the file name in its row.
        val saved = screen.get().openFileInput(DB.getGameDB(screen.get()).findThemeColumns(idx)!!.image_name).use { BitmapFactory.decodeStream(it) }
        // The picked colour lands in its own area and in a tinted number, while the editable dino
        // frame keeps the asset's pixel.
        assertEquals("the colour", 0xFF102030.toInt(), saved.getPixel(4, 136))
        assertEquals("a tinted number", 0xFF102030.toInt(), saved.getPixel(358, 26))
        assertEquals("the editable dino", BitmapFactory.decodeStream(screen.get().assets.open("dino/image.png")).getPixel(0, 26), saved.getPixel(0, 26))
        screen.pause()
        // Pausing clears the thumbnail timer.
        assertNull(screen.get().findViewById<GameThumbnailView>(R.id.gameThumbnailView).timer)
        screen.stop().destroy()

        resetApp()
        // After resetApp, the reopened screen's swatch shows the saved colour.
        val reopened = start(PartActivity::class.java, "game" to "dino", "game_idx" to idx).get()
        assertEquals(0xFF102030.toInt(), (reopened.swatch(2).drawable as ColorDrawable).color)
    }

    @Test
    fun editablePartsShowTheirFramesAndOpenThePixelEditor() {
        val idx = themeOf("tzfe")
        val activity = start(PartActivity::class.java, "game" to "tzfe", "game_idx" to idx).get()
        val parts = activity.findViewById<LinearLayout>(R.id.llPartContainer)
        val rows = (0 until parts.childCount).map { parts.getChildAt(it) }
        assertEquals(2, rows.size)
        // Of tzfe's two parts, only the one with frames shows its animation image.
        val (tiles, background) = rows.partition { it.findViewById<ImageView>(R.id.ivGif).visibility == View.VISIBLE }
        assertEquals(View.GONE, background.single().findViewById<ImageView>(R.id.ivGif).visibility)
        // The tiles row holds 21 frame images, written here as 11 + 10.
        assertEquals(11 + 10, tiles.single().findViewById<LinearLayout>(R.id.llFrameImage).childCount)

        // Clicking the tiles row starts the editor with the theme index and the part key "tiles".
        tiles.single().performClick()
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(DrawPartActivity::class.java.name, editor.component!!.className)
        assertEquals(idx, editor.getIntExtra("game_idx", -1))
        assertEquals("tiles", editor.getStringExtra("sheet"))
    }

    /**
     * Opening the theme screen leaves one theme row for the game, and its index is returned.
     */
    private fun themeOf(game: String) =
        DB.getGameDB(start(ThemeActivity::class.java, "game" to game).get()).select().single().idx!!

    /**
     * The swatch at the given index in the first row of the colour list.
     */
    private fun PartActivity.swatch(index: Int) = findViewById<LinearLayout>(R.id.llColorListViewContainer)
        .getChildAt(0).findViewById<LinearLayout>(R.id.llColorContainer).getChildAt(index) as ImageView
}
