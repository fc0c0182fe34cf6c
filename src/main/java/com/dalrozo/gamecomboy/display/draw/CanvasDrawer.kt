/*
 * Forwards each IDrawer call to an Android Canvas that may be null or swapped through the public
 * property; while it is null, every draw is skipped and the size reads as 0 by 0.
 */
package com.dalrozo.gamecomboy.display.draw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

class CanvasDrawer(var canvas: Canvas?) : IDrawer {

    /**
     * Only the two bitmap draws use this paint, with filtering and anti-aliasing off so scaled
     * bitmaps keep hard pixel edges.
     */
    var paint = Paint().apply {
        isAntiAlias = false
        isFilterBitmap = false
        isDither = true
    }

    override fun getTarget(): Any? = canvas

    override fun getWidth() = canvas?.width ?: 0

    override fun getHeight() = canvas?.height ?: 0

    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float) {
        canvas?.drawBitmap(bitmap, left, top, paint)
    }

    override fun drawBitmap(bitmap: Bitmap, matrix: Matrix) {
        canvas?.drawBitmap(bitmap, matrix, paint)
    }

    override fun drawRect(rect: Rect, paint: Paint) {
        canvas?.drawRect(rect, paint)
    }

    override fun drawRect(rect: RectF, paint: Paint) {
        canvas?.drawRect(rect, paint)
    }

}
