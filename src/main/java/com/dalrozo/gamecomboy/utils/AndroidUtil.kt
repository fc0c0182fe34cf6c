/*
 * Opens files from the app's assets and turns them into a bitmap or text, giving null when the
 * asset cannot be opened or read.
 */
package com.dalrozo.gamecomboy.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

class AndroidUtil {

    companion object {

        fun getBitmapFromAsset(context: Context, filePath: String): Bitmap? {
            return getAsset(context, filePath) {
                // A failed decode returns null, and the safe cast turns any other result type into
                // null too.
                it.use { stream -> BitmapFactory.decodeStream(stream) }
            } as? Bitmap
        }

        fun getTextFromAsset(context: Context, filePath: String): String? {
            return getAsset(context, filePath) {
                it.use { stream -> stream.readBytes().toString(Charset.defaultCharset()) }
            } as? String
        }

        /**
         * With the default parse, the open stream itself is returned and the caller must close it;
         * an IOException thrown inside parse is also turned into null.
         */
        fun getAsset(
            context: Context, filePath: String, parse: (InputStream) -> Any? = { it }
        ): Any? {
            return try {
                val inputStream: InputStream = context.assets.open(filePath)
                parse(inputStream)
            } catch (ioException: IOException) {
                null
            }
        }
    }
}
