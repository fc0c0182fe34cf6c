/*
 * Stand-in for the OpenGL canvas library (com.chillingvan.canvasgl), which no registry serves:
 * the canvas interface with just the members the app calls. The library's GL thread hands an
 * implementation to its texture views on each frame; see GLCanvasTextureView.
 */
package com.chillingvan.canvasgl

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import com.chillingvan.canvasgl.glcanvas.GLPaint

interface ICanvasGL {
    val width: Int
    val height: Int

    fun drawBitmap(bitmap: Bitmap, left: Int, top: Int)

    fun drawBitmap(bitmap: Bitmap, matrix: BitmapMatrix)

    fun drawRect(rect: Rect, paint: GLPaint)

    fun drawRect(rect: RectF, paint: GLPaint)

    /**
     * Transform of one bitmap draw. As in GL, each call multiplies on the right, so the last
     * call is applied to the bitmap first.
     */
    class BitmapMatrix {
        val matrix = Matrix()

        fun rotateZ(degrees: Float) {
            matrix.preRotate(degrees)
        }

        fun translate(x: Float, y: Float) {
            matrix.preTranslate(x, y)
        }

        fun scale(x: Float, y: Float) {
            matrix.preScale(x, y)
        }
    }
}
