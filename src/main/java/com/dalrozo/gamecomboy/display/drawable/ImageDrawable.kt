/*
 * Wraps a bitmap that may be null; duplicate returns a new wrapper around that same bitmap.
 */
package com.dalrozo.gamecomboy.display.drawable

import android.graphics.Bitmap

open class ImageDrawable(private val bitmap: Bitmap?) {

    open val image: Bitmap?
        get() = bitmap

    open fun duplicate(): ImageDrawable {
        return ImageDrawable(bitmap)
    }

}
