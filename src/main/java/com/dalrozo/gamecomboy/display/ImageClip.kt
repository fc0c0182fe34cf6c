/*
 * Shows the bitmap of an ImageDrawable. Its width and height follow the current bitmap, and are 0
 * when there is none. Assigning drawable calls the onChangeDrawable hook, which does nothing here.
 */
package com.dalrozo.gamecomboy.display

import android.graphics.Bitmap
import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.gamecomboy.display.drawable.ImageDrawable

open class ImageClip(drawable: ImageDrawable) : InteractiveObject() {

    var drawable: ImageDrawable = drawable
        set(value) {
            field = value
            onChangeDrawable(value)
        }


    open val image: Bitmap?
        get() = drawable.image

    override val width: Int
        get() = image?.width ?: 0

    override val height: Int
        get() = image?.height ?: 0

    constructor(bitmap: Bitmap) : this(ImageDrawable(bitmap))


    /**
     * The bitmap is drawn first so that the hit-area guide from the superclass appears on top of
     * it.
     */
    override fun updateView(canvas: IDrawer) {
        val bitmap = image

        if (bitmap != null) {
            val matrix = toGlobalMatrix()
            canvas.drawBitmap(bitmap, matrix)
        }

        super.updateView(canvas)
    }

    open fun onChangeDrawable(drawable: ImageDrawable) {

    }
}
