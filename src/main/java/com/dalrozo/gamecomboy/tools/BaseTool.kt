/*
 * Base for drawing tools that turn screen touches into pixel edits on the selected bitmap.
 * onTouchEvent runs each MotionEvent through three steps: beginTouch decides whether drawing is
 * still allowed, the subclass's touch does the work only if it is, and endTouch always updates
 * prevTouchPoint so the next event can draw a segment from it. Helpers convert a touch line to
 * stage pixels, reuse pixel buffers sized to the bitmap, and pair pixels with their prior colours
 * for history. invalidate posts the redraw to the view, so worker threads can call it.
 */
package com.dalrozo.gamecomboy.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.view.MotionEvent
import com.dalrozo.gamecomboy.PixelHistory
import com.dalrozo.gamecomboy.PixelHistoryContainer
import com.dalrozo.gamecomboy.stage_contain.StageCanvasView
import com.dalrozo.gamecomboy.utils.MathPointUtil

abstract class BaseTool(var toolController: ToolController, var stageCanvasView: StageCanvasView) {

    /**
     * Gate checked by onTouchEvent; while it is false the subclass's touch is skipped, but
     * endTouch still runs.
     */
    var bTouchDraw: Boolean = true
    var touchDownPointF: PointF? = null
    var prevTouchPoint: PointF? = null
    var callbackChangeColor: ((color: Int) -> Unit)? = null
    var callbackAddHistory: ((history: PixelHistoryContainer) -> Unit)? = null
    /**
     * Both buffers are kept between calls to avoid allocating per stroke, and are reallocated only
     * when the bitmap's pixel count changes.
     */
    private var tempBitmapPixels: IntArray = IntArray(0)
    private var tempBitmapPixelsUse: BooleanArray = BooleanArray(0)

    open fun onCancelTouchDraw(){}
    abstract fun onDraw(canvas: Canvas)
    abstract fun touch(motionEvent: MotionEvent, touchPointF: PointF)

    fun onTouchEvent(motionEvent: MotionEvent?) {
        if (motionEvent != null) {
            val touchPoint = PointF(motionEvent.x, motionEvent.y)
            if (beginTouch(motionEvent, touchPoint)) {
                touch(motionEvent, touchPoint)
            }
            // Runs even when drawing is cancelled, so prevTouchPoint keeps following the finger.
            endTouch(motionEvent, touchPoint)
        }

    }

    // A second pointer cancels drawing until the next ACTION_DOWN.
    private fun beginTouch(motionEvent: MotionEvent?, touchPointF: PointF): Boolean {
        motionEvent?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                bTouchDraw = true
                touchDownPointF = touchPointF
            }
            if (it.pointerCount > 1) {
                bTouchDraw = false
                onCancelTouchDraw()
            }
        }
        return bTouchDraw
    }

    /**
     * Actions other than these three, such as ACTION_CANCEL or pointer actions, leave both stored
     * points unchanged.
     */
    private fun endTouch(motionEvent: MotionEvent?, touchPointF: PointF) {
        motionEvent?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    prevTouchPoint = touchPointF
                }
                MotionEvent.ACTION_MOVE -> {
                    prevTouchPoint = touchPointF
                }
                MotionEvent.ACTION_UP -> {
                    prevTouchPoint = null
                    touchDownPointF = null
                }
            }

        }
    }

    /**
     * Samples the segment every stagePixelSize screen units from start and maps each sample to a
     * pixel. For example, a distance of 25 with a pixel size of 10 gives 25 / 10 = 2, plus 1, so
     * three samples at 0, 10 and 20; the end point itself is included only when it falls on a
     * step. A zero-length segment still yields the start pixel. Neighbouring samples can map to
     * the same pixel, and repeats are not removed here.
     */
    fun touchLineToPixelLine(start: PointF, end: PointF): ArrayList<Point> {
        val radian = MathPointUtil.radian(start, end)
        val distance = MathPointUtil.distance(start, end)
        val pixelList = ArrayList<Point>()
        val stagePixelSize = stageCanvasView.getStagePixelSize()
        val distanceAmount = (distance / stagePixelSize).toInt() + 1
        for (i in 0 until distanceAmount) {
            val px =
                MathPointUtil.findPointF(radian, i * stagePixelSize, start)
            pixelList.add(stageCanvasView.positionToPixelPosition(px))
        }
        return pixelList
    }

    /**
     * Returns the shared array holding whatever the last caller left in it, so callers fill it
     * with getPixels before reading.
     */
    fun getPixelPool(bitmap: Bitmap): IntArray {
        val pixelAmount = bitmap.width * bitmap.height
        if (tempBitmapPixels.size != pixelAmount) {
            tempBitmapPixels = IntArray(pixelAmount)
        }
        return tempBitmapPixels
    }

    /**
     * Unlike getPixelPool, this clears every entry to false, so each call starts with no pixel
     * marked.
     */
    fun getPixelUseBoardPool(bitmap: Bitmap): BooleanArray {
        val pixelAmount = bitmap.width * bitmap.height
        if (tempBitmapPixelsUse.size != pixelAmount) {
            tempBitmapPixelsUse = BooleanArray(pixelAmount)
        }

        for (i in tempBitmapPixelsUse.size - 1 downTo 0) {
            tempBitmapPixelsUse[i] = false
        }
        return tempBitmapPixelsUse
    }

    /**
     * Points for which clamp against width by height returns false are skipped; each kept point is
     * paired with its colour read from the row-major array at x + y * width.
     */
    fun pixelPointToHistoryList(
        pixelPointList: ArrayList<Point>,
        pixels: IntArray,
        width: Int,
        height: Int
    ): ArrayList<PixelHistory> {
        val historyPixelList = ArrayList<PixelHistory>()
        pixelPointList.forEach {
            if (!stageCanvasView.clamp(it, width, height)) {
                return@forEach
            }
            historyPixelList.add(
                PixelHistory(
                    it,
                    pixels[it.x + it.y * width]
                )
            )
        }
        return historyPixelList
    }

    /**
     * Posting lets the worker threads started by the fill and pen tools ask for a redraw without
     * touching the view directly.
     */
    fun invalidate() {
        stageCanvasView.post(object : Runnable {
            override fun run() {
                stageCanvasView.invalidate()

            }

        })
    }


    fun selectedBitmap(): Bitmap? {
        return toolController.selectedBitmap()
    }
}
