/*
 * Scanline flood fill over a bitmap. fill copies the pixels into an array and fills the horizontal
 * run around the seed. It then takes queued runs one by one, scanning the rows just above and
 * below each. Every unvisited pixel still holding the seed's color starts a new run. One setPixels
 * call writes the result back, which needs a mutable bitmap.
 */
package com.dalrozo.gamecomboy.utils

import android.graphics.Bitmap
import java.util.LinkedList

class LinearFloodFill(var bitmap: Bitmap) {
  private var startColor =
    0
  private var checkedPixels =
    BooleanArray(bitmap.width * bitmap.height)
  private var pixels: IntArray =
    IntArray(bitmap.width * bitmap.height)

  /**
   * The arrays are reallocated only when the bitmap's size changes, since bitmap can be replaced,
   * but the visited flags are cleared on every call.
   */
  private fun prepare() {
    val picWidth = bitmap.width
    val picHeight = bitmap.height
    val size = picWidth * picHeight
    if (checkedPixels.size != size) {
      checkedPixels = BooleanArray(size)
    }
    for (i in checkedPixels.indices) {
      checkedPixels[i] = false
    }
    if (pixels.size != size) {
      pixels = IntArray(size)
    }
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, picWidth, picHeight)
  }

  /**
   * Both directions start at the seed, so the returned range spans from the leftmost to the
   * rightmost filled pixel on row y.
   */
  private fun linearFill(x: Int, y: Int, startColor: Int, fillColor: Int): FillRange {
    val left = linearFill(x, y, startColor, fillColor,false)
    val right = linearFill(x, y, startColor, fillColor,true)
    return FillRange(
      left,
      right,
      y
    )
  }

  private fun linearFill(x: Int, y: Int, startColor: Int, fillColor: Int, rightCheck: Boolean = true): Int {
    var x = x
    val addNum = if (rightCheck) 1 else -1
    val picWidth = bitmap.width
    draw(x, y, fillColor)
    var nextX: Int
    while (true) {
      nextX = x + addNum
      // the last filled pixel is returned, at the image border as before a wall
      if (nextX < 0 || picWidth <= nextX) return x
      if (!checkDraw(nextX, y, startColor)) break
      draw(nextX, y, fillColor)
      x = nextX
    }
    return x
  }

  private fun draw(x: Int, y: Int, fillColor: Int) {
    val index = positionToIndex(x, y)
    pixels[index] = fillColor
    checkedPixels[index] = true
  }

  private fun checkDraw(x: Int, y: Int, startColor: Int): Boolean {
    val index = positionToIndex(x, y)
    val picWidth = bitmap.width
    val picHeight = bitmap.height
    if (x < 0 || x >= picWidth) return false
    if (y < 0 || y >= picHeight) return false
    // Rejecting visited pixels also keeps the fill from looping when the fill color equals the
    // start color.
    if (checkedPixels[index]) return false
    return if (pixels[index] != startColor) false else true
  }

  private fun positionToIndex(x: Int, y: Int): Int {
    val picWidth = bitmap.width
    // Row-major layout: in a 10-pixel-wide bitmap, (3, 2) maps to 23.
    return x + y * picWidth
  }

  fun fill(x: Int, y: Int, color: Int) {
    prepare()
    // The seed must lie inside the bitmap, and its color decides which connected pixels are
    // filled.
    startColor = pixels[positionToIndex(x, y)]
    val picWidth = bitmap.width
    val picHeight = bitmap.height
    val queue =
      LinkedList<FillRange>()
    var range = linearFill(x, y, startColor, color)
    queue.add(range)
    while (queue.size > 0) {
      range = queue.remove()
      for (i in range.startX..range.endX) {
        //vertical down check.
        val downY = range.y + 1
        if (checkDraw(i, downY, startColor)) {
          queue.add(linearFill(i, downY, startColor, color))
        }
        //vertical up check.
        val upY = range.y - 1
        if (checkDraw(i, upY, startColor)) {
          queue.add(linearFill(i, upY, startColor, color))
        }
      }
    }
    bitmap.setPixels(pixels, 0, picWidth, 0, 0, picWidth, picHeight)
  }
}
