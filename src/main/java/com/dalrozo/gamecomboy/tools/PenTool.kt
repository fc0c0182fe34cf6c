/*
 * Draws freehand strokes of square brush pixels. While the finger moves, touch adds the stage
 * pixels along each segment since the previous event to drawPixelPointList, and onDraw paints them
 * as a preview. On ACTION_UP the stroke's points are copied, expanded to the stroke width, and
 * written into the selected bitmap on a worker thread, which records the old colours as history
 * before writing. selectedColor is open, so a subclass can change the colour used for both the
 * preview and the write.
 */
package com.dalrozo.gamecomboy.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import com.dalrozo.gamecomboy.PixelHistoryContainer
import com.dalrozo.gamecomboy.stage_contain.StageCanvasView
import java.util.concurrent.CopyOnWriteArrayList

open class PenTool(toolController: ToolController, stageCanvasView: StageCanvasView) :
    BaseTool(toolController, stageCanvasView) {

    private val brushPaint = Paint()

    /**
     * Copy-on-write because onDraw iterates it while a write thread removes a finished stroke and
     * onCancelTouchDraw clears it.
     */
    internal var drawPixelPointList = CopyOnWriteArrayList<Point>()
    /**
     * Reused for every preview square instead of allocating a Rect per point.
     */
    private val tempDrawPixelRect = Rect()

    override fun onDraw(canvas: Canvas) {
        onDraw(canvas, drawPixelPointList)
    }

    /**
     * Each point becomes a strokeWidth square shifted back by half the width: with width 3 the
     * shift is 1, so point (5, 5) covers pixels 4 to 6 on each axis. Painting backgroundPaint
     * first covers what lies beneath each square before the brush colour is drawn over it.
     */
    fun onDraw(canvas: Canvas, drawPixelPointList: CopyOnWriteArrayList<Point>) {
        drawPixelPointList.forEach {
            val pixelSize = toolController.strokeWidth
            val centerPixel = (toolController.strokeWidth * 0.5).toInt()
            tempDrawPixelRect.set(
                it.x - centerPixel,
                it.y - centerPixel,
                it.x + pixelSize - centerPixel,
                it.y + pixelSize - centerPixel
            )
            val bitmapPixelColor = selectedColor()
            brushPaint.color = bitmapPixelColor
            val rectF = stageCanvasView.pixelRectToRect(tempDrawPixelRect)
            canvas.drawRect(rectF, stageCanvasView.backgroundPaint)
            canvas.drawRect(rectF, brushPaint)
        }
    }

    // Expands each stroke point to a square brush, skipping pixels already used.
    internal fun drawPixelPointListToBrushPixelPoint(
        drawPixelPointList: CopyOnWriteArrayList<Point>,
        bitmap: Bitmap
    ): ArrayList<Point> {
        val brushPixelList = ArrayList<Point>()
        // Integer halving makes even widths lean up and left: width 4 gives a shift of 2, so
        // offsets run from -2 to 1.
        val centerPixel = (toolController.strokeWidth * 0.5).toInt()
        val pixelUseBoard = getPixelUseBoardPool(bitmap)
        val width = bitmap.width
        val height = bitmap.height
        drawPixelPointList.forEach {
            for (bx in 0 until toolController.strokeWidth) {
                for (by in 0 until toolController.strokeWidth) {
                    val px = (it.x + bx - centerPixel)
                    val py = (it.y + by - centerPixel)
                    // Pixels outside the bitmap, or already claimed by an earlier point's square,
                    // are skipped, so overlapping squares add each pixel once. Because of
                    // short-circuiting, the row-major index py * width + px is read only after
                    // clamp accepts the pixel.
                    if (!stageCanvasView.clamp(px, py, width, height) || pixelUseBoard[py * width + px]) {
                        continue
                    }
                    brushPixelList.add(Point(px, py))
                    pixelUseBoard[py * width + px] = true
                }
            }
        }
        return brushPixelList
    }

    /**
     * Called both while painting the preview and on the write thread, so each use gets the colour
     * selected at that moment.
     */
    open fun selectedColor(): Int {
        return toolController.selectedColor
    }


    /**
     * Each new point is checked against the whole list, which keeps repeated pixels out of the
     * preview.
     */
    private fun addWritePixelList(pixelPointList: ArrayList<Point>) {
        pixelPointList.forEach {
            if (!containDrawPixel(it, drawPixelPointList)) {
                drawPixelPointList.add(it)
            }
        }
    }

    /**
     * Linear scan comparing coordinates, returning at the first match.
     */
    fun containDrawPixel(pixelPoint: Point, arrayPointList: CopyOnWriteArrayList<Point>): Boolean {
        arrayPointList.forEach {
            if (it.x == pixelPoint.x && it.y == pixelPoint.y) {
                return true
            }
        }
        return false
    }

    /**
     * At ACTION_DOWN, prevTouchPoint is normally null because the last ACTION_UP cleared it, so
     * nothing is added yet; each later event adds the segment from the previous point, and
     * ACTION_UP adds the final one before writing.
     */
    override fun touch(motionEvent: MotionEvent, touchPointF: PointF) {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                prevTouchPoint?.let {
                    addWritePixelList(touchLineToPixelLine(it, touchPointF))
                }
                when (motionEvent.action) {
                    MotionEvent.ACTION_UP -> {
                        val bitmap = toolController.selectedBitmap()
                        if (bitmap != null) {
                            // Pixels are written off the UI thread. This stroke's points leave
                            // the list only after the bitmap write; a newer stroke's points stay.
                            val strokePointList = CopyOnWriteArrayList(drawPixelPointList)
                            val thread = Thread(object : Runnable {
                                override fun run() {
                                    writePixelListInBitmap(
                                        drawPixelPointListToBrushPixelPoint(
                                            strokePointList,
                                            bitmap
                                        ), selectedColor(), bitmap
                                    )
                                    drawPixelPointList.removeAll(strokePointList)
                                    invalidate()
                                }
                            })
                            thread.start()
                        }


                    }
                }

            }
        }
    }


    /**
     * Reads the whole bitmap into the shared pool, records the old colour of each brush pixel,
     * overwrites those entries with the colour, then writes the whole array back with setPixels.
     * History skips points that clamp rejects against the bitmap size, and the write skips points
     * rejected by the one-argument clamp.
     */
    private fun writePixelListInBitmap(
        drawPixelList: ArrayList<Point>,
        color: Int,
        bitmap: Bitmap?,
        saveHistory: Boolean = true
    ) {
        bitmap?.let {
            val pixels = getPixelPool(it)
            val width = it.width
            val height = it.height
            it.getPixels(pixels, 0, width, 0, 0, width, height)
            if (saveHistory) {
                val historyPixelList = pixelPointToHistoryList(drawPixelList, pixels, it.width, it.height)
                callbackAddHistory?.invoke(PixelHistoryContainer(historyPixelList, toolController.frameIndex))
            }
            drawPixelList.forEach { pxl ->
                if (!stageCanvasView.clamp(pxl)) {
                    return@forEach
                }
                pixels[pxl.x + pxl.y * width] = color
            }
            it.setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    /**
     * Posted to the view, so the preview list is cleared there rather than inside the touch
     * handling call.
     */
    override fun onCancelTouchDraw() {
        stageCanvasView.post(object : Runnable {
            override fun run() {
                drawPixelPointList.clear()
            }

        })
    }
}
