/*
 * Drives the pixel editor under Robolectric with made-up touches on its stage, using the dino part
 * of a theme created by opening the theme screen. Strokes are aimed through the stage's
 * pixel-to-position mapping, multi-finger taps go through the stage's tap counting, and the main
 * looper is idled so posted work finishes before pixels of the selected frame are checked. The
 * tests cover colour picking, undo and redo, switching frames, saving on back, erasing, filling,
 * picking, moving a selection, cut, copy, paste, flip and the length of the undo history.
 */
package com.dalrozo.gamecomboy

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.azeesoft.lib.colorpicker.ColorPickerDialog
import com.dalrozo.gamecomboy.databases.DB
import com.dalrozo.gamecomboy.games.GameFactory
import com.dalrozo.gamecomboy.tools.ToolController.ToolType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DrawPartActivityTest {
    /**
     * Opaque red as a signed ARGB int, the form getPixel returns.
     */
    private val red = 0xFFFF0000.toInt()
    private var idx = -1

    @Before
    fun setUp() {
        resetApp()
        // Opening the theme screen for dino leaves exactly one theme row, and the editor is opened
        // on its index.
        idx = DB.getGameDB(start(ThemeActivity::class.java, "game" to "dino").get()).select().single().idx!!
    }

    @Test
    fun aStrokeIsUndoneRedoneAndKeptAfterLeaving() {
        val editor = openEditor()
        editor.findViewById<ImageView>(R.id.ivColor).performClick()
        // The colour is set through the dialog's hex field and OK button, as a user would set it.
        val dialog = ShadowDialog.getLatestDialog() as ColorPickerDialog
        dialog.findViewById<EditText>(R.id.hexVal).setText("#FFFF0000")
        dialog.findViewById<Button>(com.azeesoft.lib.colorpicker.R.id.pickerPositive).performClick()
        assertEquals(red, (editor.findViewById<ImageView>(R.id.ivColor).drawable as ColorDrawable).color)

        // The frame bitmap is held so later edits show in this same object.
        val frame = editor.toolController.selectedBitmap()!!
        val before = frame.getPixel(2, 2)
        editor.stroke(Point(2, 2), Point(5, 2))
        // The test polls for the stroke's last pixel, because the pixels can arrive after the
        // touch returns.
        waitFor { frame.getPixel(5, 2) == red }
        // Touches at x 2 and x 5 on row 2 also turn x 3 and x 4 red, so the pen draws between
        // touch points.
        assertEquals(listOf(red, red, red, red), (2..5).map { frame.getPixel(it, 2) })
        // A two-finger tap undoes the whole stroke, so a middle pixel has its old colour again,
        // and a three-finger tap then redoes it.
        editor.fingersTap(2)
        assertEquals(before, frame.getPixel(3, 2))
        editor.fingersTap(3)
        assertEquals(red, frame.getPixel(3, 2))

        val frames = editor.findViewById<LinearLayout>(R.id.llFrames)
        // The dino part has two frames, so the strip is built.
        assertEquals(2, frames.childCount)
        frames.getChildAt(1).performClick()
        assertEquals(1, editor.toolController.frameIndex)
        // The stage now shows the second frame's very bitmap.
        assertSame(editor.toolController.bitmapList!![1], editor.stageCanvasView.bitmap)

        editor.findViewById<ImageView>(R.id.ivBack).performClick()
        assertTrue(editor.isFinishing)
        // After back, the sheet data held in memory has the red pixel in frame 0.
        assertEquals(red, GameFactory.instance.getObject(editor, idx)!!.getSheetData("dino")!![0].getPixel(3, 2))
        resetApp()
        // After resetApp, a newly opened editor still reads the red pixel.
        assertEquals(red, openEditor().toolController.bitmapList!![0].getPixel(3, 2))
    }

    @Test
    fun eraserFillAndPickerActOnTheTouchedPixels() {
        val editor = openEditor()
        val frame = editor.toolController.selectedBitmap()!!
        editor.findViewById<ImageView>(R.id.ivEraser).performClick()
        assertTrue(editor.findViewById<ImageView>(R.id.ivEraser).isSelected)
        // An eraser drag from x 0 to x 43 on row 0 clears that row to 0, and row 1 stays
        // untouched.
        editor.stroke(Point(0, 0), Point(43, 0))
        waitFor { frame.getPixel(43, 0) == 0 }
        assertEquals(0, frame.getPixel(20, 0))
        assertTrue(frame.getPixel(20, 1) != 0)

        editor.toolController.selectedColor = red
        editor.findViewById<ImageView>(R.id.ivFill).performClick()
        // A fill at (10, 10) reaches the bottom-right pixel (43, 47), but the erased row stays 0.
        editor.stroke(Point(10, 10))
        waitFor { frame.getPixel(43, 47) == red }
        assertEquals("the erased row is another region", 0, frame.getPixel(20, 0))

        editor.findViewById<ImageView>(R.id.ivPicker).performClick()
        // Picking an erased pixel sets the colour to 0, and the swatch follows.
        editor.stroke(Point(20, 0))
        assertEquals(0, editor.toolController.selectedColor)
        assertEquals(0, (editor.findViewById<ImageView>(R.id.ivColor).drawable as ColorDrawable).color)
    }

    @Test
    fun aSelectionMovesClippedAtTheEdgeAndIsCutCopiedPastedAndFlipped() {
        val editor = openEditor()
        val frame = editor.toolController.selectedBitmap()!!
        val color = frame.getPixel(0, 0)
        // Row 0 becomes blue at x 0 and x 1 and 0 from x 2 to x 43.
        for (x in 0 until 44) frame.setPixel(x, 0, if (x < 2) Color.BLUE else 0)
        editor.findViewById<ImageView>(R.id.ivSelector).performClick()

        // A drag from (0, 0) to (4, 1) selects x 0 to 3 on row 0. Dragging it from x 1 to x 43
        // moves it right by 42, to x 42 to 45. The pixels past x 43 are dropped, so only the two
        // blue pixels remain, at x 42 and x 43, and the vacated x 0 to 3 become 0.
        editor.stroke(Point(0, 0), Point(4, 1))
        editor.stroke(Point(1, 0), Point(43, 0))
        assertEquals(listOf(0, 0, 0, 0), (0..3).map { frame.getPixel(it, 0) })
        assertEquals(listOf(Color.BLUE, Color.BLUE), (42..43).map { frame.getPixel(it, 0) })
        assertEquals("nothing wraps into the next row", listOf(color, color), listOf(frame.getPixel(0, 1), frame.getPixel(43, 1)))

        // Selecting x 41 to 43 holds 0, blue, blue, and flipping reverses that to blue, blue, 0.
        editor.stroke(Point(41, 0), Point(44, 1))
        editor.findViewById<ImageView>(R.id.ivFlip).performClick()
        assertEquals(listOf(Color.BLUE, Color.BLUE, 0), (41..43).map { frame.getPixel(it, 0) })
        // Cut clears the selected pixels to 0.
        editor.findViewById<ImageView>(R.id.ivCut).performClick()
        assertEquals(listOf(0, 0, 0), (41..43).map { frame.getPixel(it, 0) })
        // The pasted pixels are dragged by (10, 5) and land at x 10 to 12 on row 5, so the paste
        // sat at x 0 to 2 on row 0.
        editor.findViewById<ImageView>(R.id.ivPaste).performClick()
        editor.stroke(Point(0, 0), Point(10, 5))
        assertEquals(listOf(Color.BLUE, Color.BLUE, 0), (10..12).map { frame.getPixel(it, 5) })

        // A drag along one row holds no pixel, so there is nothing to copy.
        editor.stroke(Point(20, 8), Point(30, 8))
        // There is no assertion; copying an empty selection passes if the call returns.
        editor.findViewById<ImageView>(R.id.ivCopy).performClick()
    }

    @Test
    fun undoKeepsItsLastElevenStepsAndANewEditClearsRedo() {
        val editor = openEditor()
        val frame = editor.toolController.selectedBitmap()!!
        val before = frame.getPixel(0, 0)
        editor.toolController.selectedColor = red
        // Thirteen one-pixel pen touches at x 0 to 12 on row 0, each awaited, make thirteen
        // history steps.
        for (x in 0 until 13) {
            editor.stroke(Point(x, 0))
            waitFor { frame.getPixel(x, 0) == red }
        }
        // Thirteen undos reach back only eleven steps, so x 0 and x 1 stay red and x 2 gets its
        // old colour back.
        repeat(13) { editor.fingersTap(2) }
        assertEquals(listOf(red, red, before), (0..2).map { frame.getPixel(it, 0) })

        editor.fingersTap(3)
        assertEquals(red, frame.getPixel(2, 0))
        // Undoing again and then drawing a blue pixel drops the redo step, so the later
        // three-finger tap leaves x 2 unchanged.
        editor.fingersTap(2)
        editor.toolController.selectedColor = Color.BLUE
        editor.stroke(Point(0, 5))
        waitFor { frame.getPixel(0, 5) == Color.BLUE }
        editor.fingersTap(3)
        assertEquals(before, frame.getPixel(2, 0))
    }

    /**
     * Opens the editor on the dino part of the theme made in setUp.
     */
    private fun openEditor() = start(DrawPartActivity::class.java, "game_idx" to idx, "sheet" to "dino").get()

    /**
     * Polls up to 1000 times, 5 ms apart, and then runs the main looper's pending work; a
     * condition that never holds is left for the asserts that follow.
     */
    private fun waitFor(condition: () -> Boolean) {
        var tries = 0
        while (!condition() && tries++ < 1000) Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** One finger through the centres of these frame pixels. */
    private fun DrawPartActivity.stroke(vararg pixels: Point) {
        // The main thread runs what was posted to it before the next touch comes.
        shadowOf(Looper.getMainLooper()).idle()
        val stage = stageCanvasView
        // Half a stage pixel is added to each position, so each touch hits a pixel's centre.
        val half = stage.getStagePixelSize() / 2
        val time = SystemClock.uptimeMillis()
        pixels.forEachIndexed { i, pixel ->
            val position = stage.pixelPositionToPosition(pixel)
            // The first pixel puts the finger down and the rest move it; the finger lifts at the
            // last pixel.
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            stage.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, action, position.x + half, position.y + half, 0))
        }
        val last = stage.pixelPositionToPosition(pixels.last())
        stage.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, last.x + half, last.y + half, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A quick tap of several fingers on the stage. */
    private fun DrawPartActivity.fingersTap(count: Int) {
        // Pointer ids run from 0 to count − 1, all fingers, placed on y 40 at x 40, 70, 100 and so
        // on.
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = 40f + 30 * it; y = 40f } }
        val time = SystemClock.uptimeMillis()
        // Every event has the same down time and event time, so the gesture takes no time at all.
        fun send(action: Int, pointers: Int) = stageCanvasView.dispatchTouchEvent(
            MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        )
        // For count 3 the events are DOWN with 1 pointer, POINTER_DOWN for index 1 with 2 and for
        // index 2 with 3, then POINTER_UP for index 2 with 3 and for index 1 with 2, and UP with
        // 1.
        send(MotionEvent.ACTION_DOWN, 1)
        for (i in 1 until count) send(MotionEvent.ACTION_POINTER_DOWN or (i shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1)
        for (i in count - 1 downTo 1) send(MotionEvent.ACTION_POINTER_UP or (i shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1)
        send(MotionEvent.ACTION_UP, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
