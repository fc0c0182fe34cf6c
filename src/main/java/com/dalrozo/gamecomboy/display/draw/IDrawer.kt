/*
 * Backend-neutral drawing surface: callers draw bitmaps and rectangles in top-left pixel
 * coordinates, and each implementation maps them onto its own target.
 */
package com.dalrozo.gamecomboy.display.draw

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

interface IDrawer {

    fun getTarget(): Any?

    fun getWidth(): Int

    fun getHeight(): Int

    fun drawBitmap(bitmap: Bitmap, left: Float, top: Float)

    fun drawBitmap(bitmap: Bitmap, matrix: Matrix)

    fun drawRect(rect: Rect, paint: Paint)

    fun drawRect(rect: RectF, paint: Paint)

}
