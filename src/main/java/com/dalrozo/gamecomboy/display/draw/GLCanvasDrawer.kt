/*
 * Adapts IDrawer to an ICanvasGL, converting Android matrices and paints through GLUtil before
 * each call; while glCanvas is null, every draw is skipped and the size reads as 0 by 0.
 */
package com.dalrozo.gamecomboy.display.draw

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import com.chillingvan.canvasgl.ICanvasGL
import com.dalrozo.gamecomboy.utils.GLUtil

class GLCanvasDrawer(
    var glCanvas: ICanvasGL? = null
) : IDrawer {

    override fun getTarget(): Any? {
        return glCanvas
    }

    override fun getWidth() = glCanvas?.width ?: 0

    override fun getHeight() = glCanvas?.height ?: 0

    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float) {
        // Offsets are cut to whole pixels toward zero, so a left of 2.9 draws at x 2.
        glCanvas?.drawBitmap(bitmap, left.toInt(), top.toInt())
    }

    override fun drawBitmap(bitmap: Bitmap, matrix: Matrix) {
        glCanvas?.drawBitmap(
            bitmap,
            GLUtil.matrixToBitmapMatrix(matrix)
        )
    }

    override fun drawRect(rect: Rect, paint: Paint) {
        glCanvas?.drawRect(rect, GLUtil.paintToGLPaint(paint))
    }

    override fun drawRect(rect: RectF, paint: Paint) {
        glCanvas?.drawRect(rect, GLUtil.paintToGLPaint(paint))
    }

}
