/*
 * Converts input streams into a bitmap or a string and closes each stream once it has been read.
 */
package com.dalrozo.gamecomboy.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

class FileUtil {

    companion object {

        fun inputStreamToBitmap(inputStream: InputStream, options: BitmapFactory.Options? = null): Bitmap? {
            // Null options fall back to default BitmapFactory options; the stream is closed even
            // when decoding returns null.
            return BitmapFactory.decodeStream(inputStream, null, options ?: BitmapFactory.Options()).also {
                inputStream.close()
            }
        }

        fun inputStreamToString(inputStream: InputStream): String {
            // use closes the reader, and with it the underlying stream.
            return inputStream.bufferedReader().use { it.readText() }.also {
                inputStream.close()
            }
        }
    }

}
