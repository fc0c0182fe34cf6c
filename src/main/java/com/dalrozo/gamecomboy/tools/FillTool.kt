/*
 * Flood fills the selected bitmap from the pixel under the finger when the touch lifts. Each fill
 * runs on its own thread, waits for the previous fill thread, saves a full copy of the bitmap's
 * pixels as a history entry, then calls LinearFloodFill with the selected colour and requests a
 * redraw. A single LinearFloodFill instance is created on the first fill and pointed at the
 * current bitmap on every later one.
 */
package com.dalrozo.gamecomboy.tools

import android.graphics.Canvas
import android.graphics.PointF
import android.view.MotionEvent
import com.dalrozo.gamecomboy.PixelHistoryFillContainer
import com.dalrozo.gamecomboy.stage_contain.StageCanvasView
import com.dalrozo.gamecomboy.utils.LinearFloodFill

class FillTool(toolController: ToolController, stageCanvasView: StageCanvasView) :
    BaseTool(toolController, stageCanvasView) {

    /**
     * Its bitmap is replaced before each fill, so a change of selected bitmap between fills is
     * picked up.
     */
    var linearFloodFill: LinearFloodFill? = null
    var threadFill: Thread? = null
    override fun onDraw(canvas: Canvas) {

    }

    /**
     * Only ACTION_UP fills, so the fill starts where the finger lifts, not where it went down.
     */
    override fun touch(motionEvent: MotionEvent, touchPointF: PointF) {
        when (motionEvent.action) {
            MotionEvent.ACTION_UP -> {
                touchFill(touchPointF)
            }
        }
    }

    private fun touchFill(touchPoint: PointF) {
        val pixelPoint = stageCanvasView.positionToPixelPosition(touchPoint)
        // When clamp rejects the pixel, no thread starts and threadFill keeps the previous fill.
        if (stageCanvasView.clamp(pixelPoint)) {
            // The fill runs off the UI thread. The full pixel snapshot is taken before fill, so
            // the history entry holds the pre-fill image. Fills run one after another, as they
            // share linearFloodFill and the bitmap.
            val previousFill = threadFill
            threadFill = Thread(object : Runnable {
                override fun run() {
                    previousFill?.join()
                    // Read inside the thread after the previous fill has finished, so this is the
                    // selection at that moment rather than at touch time.
                    val bitmap = toolController.selectedBitmap()
                    if (bitmap != null) {
                        linearFloodFill?.let {
                            it.bitmap = bitmap
                        } ?: run {
                            linearFloodFill = LinearFloodFill(bitmap)
                        }
                        val width = bitmap.width
                        val height = bitmap.height
                        val pixels = IntArray(width * height)
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                        callbackAddHistory?.invoke(
                            PixelHistoryFillContainer(
                                pixels,
                                toolController.frameIndex
                            )
                        )
                        linearFloodFill?.fill(pixelPoint.x, pixelPoint.y, toolController.selectedColor)
                    }
                    // Runs even when no bitmap is selected, in which case nothing was filled.
                    invalidate()
                }
            })
            threadFill?.let {
                it.start()
            }
        }
    }
}
