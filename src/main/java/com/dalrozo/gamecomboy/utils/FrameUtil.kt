/*
 * Cuts sprite-sheet bitmaps into frame lists described by JSON descriptors holding x, y, width,
 * height, offsetX, offsetY and frameCount. positionToRectangleList expands a descriptor into one
 * rectangle per frame. imageToImageList crops each rectangle through cropImage, while
 * imageToPixelList samples one pixel from each. The parse methods do this for every key of a sheet
 * object and map each key to its frames.
 */
package com.dalrozo.gamecomboy.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.constraintlayout.solver.widgets.Rectangle
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class FrameUtil {

  companion object {
    /**
     * Copies the width-by-height region at (x, y) into a new ARGB_8888 bitmap by drawing the
     * source shifted by (-x, -y). For x = 16, y = 0, source pixel (16, 0) lands at (0, 0), and
     * region parts outside the source stay transparent.
     */
    fun cropImage(
      bitmap: Bitmap,
      x: Int,
      y: Int,
      width: Int,
      height: Int
    ): Bitmap {
      val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(result)
      val paint = Paint()
      //turn off antialiasing
      paint.setAntiAlias(false)
      paint.setFilterBitmap(false)
      paint.setDither(true)
      canvas.drawBitmap(
        bitmap,
        x * -1f,
        y * -1f,
        paint
      )
      return result
    }

    /**
     * Rectangle values are multiplied by scale and truncated, so x = 10, width = 5 at scale 1.5
     * crops from 15 with width 7.
     */
    fun imageToImageList(
      bitmap: Bitmap,
      json: JSONObject,
      scale: Float = 1f
    ): ArrayList<Bitmap> {
      val result = arrayListOf<Bitmap>()
      val rectangles = positionToRectangleList(json)
      rectangles.forEach {
        result.add(
          cropImage(
            bitmap,
            (it.x * scale).toInt(),
            (it.y * scale).toInt(),
            (it.width * scale).toInt(),
            (it.height * scale).toInt()
          )
        )
      }
      return result
    }

    /**
     * Only the top-left pixel of each scaled rectangle is read, giving one color per frame;
     * getPixel throws if that point lies outside the bitmap.
     */
    fun imageToPixelList(
      bitmap: Bitmap,
      json: JSONObject,
      scale: Float = 1f
    ): ArrayList<Int> {
      val result = arrayListOf<Int>()
      val rectangles = positionToRectangleList(json)
      rectangles.forEach {
        result.add(
          bitmap.getPixel(
            (it.x * scale).toInt(),
            (it.y * scale).toInt()
          )
        )
      }
      return result
    }

    /**
     * getInt throws JSONException when any of the seven keys is missing or not numeric.
     */
    fun positionToRectangleList(json: JSONObject): ArrayList<Rectangle> {
      val x = json.getInt("x")
      val y = json.getInt("y")
      val width = json.getInt("width")
      val height = json.getInt("height")
      val offsetX = json.getInt("offsetX")
      val offsetY = json.getInt("offsetY")
      val frameCount = json.getInt("frameCount")

      return positionToRectangleList(x, y, width, height, offsetX, offsetY, frameCount)
    }

    private fun positionToRectangleList(
      x: Int,
      y: Int,
      width: Int,
      height: Int,
      offsetX: Int,
      offsetY: Int,
      frameCount: Int
    ): ArrayList<Rectangle> {
      val result = arrayListOf<Rectangle>()
      // Frame i starts at (x + offsetX*i, y + offsetY*i) with the same size, so x = 0, offsetX =
      // 16, frameCount = 3 gives frames at x 0, 16 and 32; a frameCount of zero or less yields an
      // empty list.
      for (i in 0 until frameCount) {
        val rect = Rectangle()
        rect.setBounds(
          x + (offsetX * i),
          y + (offsetY * i),
          width,
          height
        )
        result.add(rect)
      }
      return result
    }

    fun parseImageWithSheetData(
      bitmap: Bitmap,
      sheetData: JSONObject
    ): HashMap<String, ArrayList<Bitmap>> {
      val map = HashMap<String, ArrayList<Bitmap>>()
      sheetData.keys().forEach {
        // The entry is read back as text and re-parsed: one object gives one descriptor, an array
        // gives several whose frames are appended in order, and any other value leaves the key
        // with an empty list.
        val obj = JSONTokener(sheetData.getString(it)).nextValue()
        val list = arrayListOf<Bitmap>()
        if (obj is JSONObject) {
          list.addAll(
            imageToImageList(
              bitmap,
              obj
            )
          )
        }
        if (obj is JSONArray) {
          for (i in 0 until obj.length()) {
            list.addAll(
              imageToImageList(
                bitmap,
                obj.getJSONObject(i)
              )
            )
          }
        }
        map[it] = list
      }

      return map
    }

    /**
     * Same mapping as parseImageWithSheetData, except that each entry must be a single JSON object
     * descriptor.
     */
    fun parseNewImageWithSheetData(
      bitmap: Bitmap,
      sheetData: JSONObject
    ): HashMap<String, ArrayList<Bitmap>> {
      val map = HashMap<String, ArrayList<Bitmap>>()
      sheetData.keys().forEach {
        // throws unless the entry is a JSON object
        sheetData.getJSONObject(it)
        val obj = JSONTokener(sheetData.getString(it)).nextValue()
        val list = arrayListOf<Bitmap>()
        if (obj is JSONObject) {
          list.addAll(
            imageToImageList(
              bitmap,
              obj
            )
          )
        }
        if (obj is JSONArray) {
          for (i in 0 until obj.length()) {
            list.addAll(
              imageToImageList(
                bitmap,
                obj.getJSONObject(i)
              )
            )
          }
        }
        map[it] = list
      }

      return map
    }

  }
}
