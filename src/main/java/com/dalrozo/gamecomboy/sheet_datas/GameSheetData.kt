/*
 * Turns a sprite sheet bitmap plus its JSON layout into per-key frame bitmaps and colors, and can
 * paint the sheet back from them. parse walks every top-level JSON entry: image and animate
 * entries are cut into bitmap lists, colors entries are sampled into color lists, and the info
 * entry supplies the scaled game size and version. Callers change the maps through putColorData or
 * setFrameImageData. toBitmap then clears a mutable sheet and draws each rectangle from those maps
 * in JSON order, so each list must hold one item per rectangle of its key.
 */
package com.dalrozo.gamecomboy.sheet_datas

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect

import com.dalrozo.gamecomboy.utils.FileUtil
import com.dalrozo.gamecomboy.utils.FrameUtil

import java.io.InputStream

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GameSheetData {
    var bitmap: Bitmap? = null // sprite sheet image
    var gameWidth = 0
    var gameHeight = 0
    var sheetDataJson: JSONObject? = null
    var version = 0
    /**
     * Read from info.sheet_scale; it multiplies the info width and height and is passed to
     * FrameUtil when frames are cut or sampled.
     */
    var sheetScale = 1f
    var imageDataMap = HashMap<String, FrameImageData>()
    var colorDataMap = HashMap<String, FrameColorData>()

    /**
     * If the image or the JSON is null, the maps stay empty; see parse.
     */
    constructor(image: Bitmap?, sheetDataJson: JSONObject?) {
        parse(image, sheetDataJson)
    }

    /**
     * Decodes with inSampleSize, so 2 halves each dimension; if decoding yields null, parse never
     * runs and every field keeps its default.
     */
    constructor(inputStream: InputStream,
                sheetDataJson: JSONObject,
                sampleSize: Int = 1) {
        FileUtil.inputStreamToBitmap(inputStream, BitmapFactory.Options().apply { inSampleSize = sampleSize })?.let { bitmap ->
            parse(bitmap, sheetDataJson)
        }
    }

    /**
     * Replaces the whole color list of an existing colors key and returns false without adding
     * anything when the key is unknown. toBitmap reads the list by rectangle index, so it needs at
     * least as many entries as that key has rectangles.
     */
    fun putColorData(key: String, colorList: ArrayList<Int>): Boolean {
        getFrameColorData(key)?.let { frameColorData ->
            frameColorData.sheets = colorList
            return true
        }
        return false
    }

    /**
     * The iterator is backed by the live key set, so removing through it also removes map entries.
     */
    fun getSheetImageKeys(): MutableIterator<String> {
        return imageDataMap.keys.iterator()
    }

    fun getFrameImageData(key: String): FrameImageData? {
        if (imageDataMap.containsKey(key))
            return imageDataMap[key]
        return null
    }

    fun getFrameColorData(key: String): FrameColorData? {
        if (colorDataMap.containsKey(key))
            return colorDataMap[key]
        return null
    }

    /**
     * Inserts or overwrites, and unlike putColorData it accepts new keys; toBitmap only draws keys
     * that also appear in the JSON.
     */
    fun setFrameImageData(key: String, frameImageData: FrameImageData) {
        imageDataMap[key] = frameImageData
    }

    fun getSheetData(key: String): ArrayList<Bitmap>? {
        getFrameImageData(key)?.let { imageData ->
            return imageData.sheets
        }
        return null
    }

    /**
     * Resets sheetScale before anything else so a reused instance drops an old scale. The maps are
     * not cleared, so parsing again overwrites matching keys but keeps keys that are no longer
     * present.
     */
    fun parse(bitmap: Bitmap?, sheetDataJson: JSONObject?) {
        this.bitmap = bitmap
        this.sheetDataJson = sheetDataJson
        sheetScale = 1f
        if (bitmap == null) return
        sheetDataJson?.let { sheetDataJson ->
            var keysIterator = sheetDataJson.keys()
            // Needs an info entry with sheet_scale; otherwise getJSONObject throws before any
            // frame is read. The scale is read ahead of the loop because key order may reach
            // frames before info.
            sheetScale = sheetDataJson.getJSONObject("info").getDouble("sheet_scale").toFloat()
            while (keysIterator.hasNext()) {
                var key = keysIterator.next()
                var frameJsonObject = sheetDataJson.getJSONObject(key)
                var type = frameJsonObject.getString("type")
                // True only when canEdit is present and exactly 1.
                var canEdit = frameJsonObject.has("canEdit") && frameJsonObject.getInt("canEdit") == 1

                if (type == FrameType.ANIMATE.key ||
                    type == FrameType.IMAGE.key) {
                    var frameJsonArray = frameJsonObject.getJSONArray("sheets")
                    // The type already matched a known key, so find returns non-null and the block
                    // always runs.
                    FrameType.find(type)?.let { frameType ->
                        var sourceBitmapList = parseFrameImage(bitmap, frameJsonArray, sheetScale)
                        var frameImageData = FrameImageData(frameType, canEdit, sourceBitmapList)
                        imageDataMap[key] = frameImageData
                    }
                }
                else if (type == FrameType.COLORS.key) {
                    var frameJsonArray = frameJsonObject.getJSONArray("sheets")
                    FrameType.find(type)?.let { frameType ->
                        var sourceColorList = parseFramePixel(bitmap, frameJsonArray, sheetScale)
                        var frameColorData = FrameColorData(frameType, canEdit, sourceColorList)
                        colorDataMap[key] = frameColorData
                    }
                }
                else if (type == FrameType.INFO.key) {
                    // For example, width 160 with sheet_scale 2 gives gameWidth 320, and toInt
                    // drops any fraction.
                    gameWidth = (frameJsonObject.getInt("width") * sheetScale).toInt()
                    gameHeight =(frameJsonObject.getInt("height") * sheetScale).toInt()
                    version = frameJsonObject.getInt("version")
                }
            }
        }
    }

    /**
     * For example, 10 with a scale of 1.5 gives 15.0.
     */
    fun pixelToGamePixel(pixel: Int) = pixelToGamePixel(pixel.toFloat())

    fun pixelToGamePixel(pixel: Float) = pixel * (sheetScale)

    /**
     * Uses bmp if it is given, else the stored bitmap, and throws if both are null. The stored
     * bitmap is replaced with a mutable version, then cleared to transparent so areas outside any
     * rectangle end up empty.
     */
    fun toBitmap(bmp: Bitmap? = null): Bitmap {
        bitmap = checkBitmapMutable(bmp ?: bitmap!!)
        val canvas = Canvas(bitmap!!)
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        sheetDataJson?.let { sheetDataJson ->
            var keysIterator = sheetDataJson.keys()

            while (keysIterator.hasNext()) {
                var key = keysIterator.next()
                var frameJsonObject = sheetDataJson.getJSONObject(key)
                var type = frameJsonObject.getString("type")
                // Entries without sheets, such as info, are skipped.
                if (frameJsonObject.has("sheets")) {
                    var frameJsonArray = frameJsonObject.getJSONArray("sheets")
                    var frameCount = frameJsonArray.length()

                    // sheetId counts rectangles across all frames of one key and indexes the flat
                    // list built in parse, so FrameUtil must yield one item per rectangle.
                    var sheetId = 0
                    for (i in 0 until frameCount) {
                        var jsonObject = frameJsonArray.getJSONObject(i)
                        for (position in FrameUtil.positionToRectangleList(jsonObject)) {
                            val destRect = Rect()
                            destRect.left = position.x
                            destRect.top = position.y
                            destRect.right = position.x + position.width
                            destRect.bottom = position.y + position.height


                            if (type == FrameType.IMAGE.key ||
                                    type == FrameType.ANIMATE.key) {
                                // Each cut bitmap is stretched into its rectangle with filtering
                                // and anti-aliasing off, which keeps pixels hard-edged. A key
                                // missing from the map draws nothing.
                                imageDataMap[key]?.sheets?.let {
                                    var bitmap = it[sheetId]
                                    val emptyPaint = Paint()
                                    emptyPaint.isAntiAlias = false
                                    emptyPaint.isFilterBitmap = false
                                    emptyPaint.isDither = true
                                    canvas.drawBitmap(bitmap, null, destRect, emptyPaint)
                                }
                            }
                            else if (type == FrameType.COLORS.key) {
                                // When the key has no color data, the rectangle is filled with the
                                // default Paint color.
                                val colorPaint = Paint()
                                colorDataMap[key]?.sheets?.let { colors ->
                                    colorPaint.color = colors[sheetId]
                                }
                                canvas.drawRect(destRect, colorPaint)
                            }
                            sheetId += 1
                        }
                    }
                }
            }
        }

        return bitmap!!
    }

    /**
     * Canvas needs a mutable bitmap, so an immutable one is copied to ARGB_8888. A bitmap that is
     * already mutable is returned as is and drawn on directly.
     */
    private fun checkBitmapMutable(bitmap: Bitmap): Bitmap {
        return if (!bitmap.isMutable) {
            bitmap.copy(Bitmap.Config.ARGB_8888, true)
        } else bitmap
    }

    @Throws(JSONException::class)
    private fun parseFrameImage(image: Bitmap, frameJsonArray: JSONArray, scale: Float = 1f): ArrayList<Bitmap> {
        var frameImageList = ArrayList<Bitmap>()
        var frameCount = frameJsonArray.length()

        for (i in 0 until frameCount) {
            var jsonObject = frameJsonArray.getJSONObject(i)
            frameImageList.addAll(FrameUtil.imageToImageList(image, jsonObject, scale))
        }
        return frameImageList
    }

    @Throws(JSONException::class)
    private fun parseFramePixel(image: Bitmap, frameJsonArray: JSONArray, scale: Float = 1f): ArrayList<Int> {
        var frameColorList = ArrayList<Int>()
        var frameCount = frameJsonArray.length()

        for (i in 0 until frameCount) {
            var jsonObject = frameJsonArray.getJSONObject(i)
            frameColorList.addAll(FrameUtil.imageToPixelList(image, jsonObject, scale))
        }
        return frameColorList
    }

    /**
     * Gathers every image and animate bitmap into one list in HashMap key order, which need not
     * match the JSON order.
     */
    fun getBitmapList(): ArrayList<Bitmap> {
        val bitmaps = ArrayList<Bitmap>()
        for (key in imageDataMap.keys) {
            imageDataMap?.let { data ->
                data[key]?.let {
                    it.sheets?.let { sheets ->
                        for (bmp in sheets) {
                            bitmaps.add(bmp)
                        }
                    }
                }
            }
        }
        return bitmaps
    }

}
