/*
 * Converts between lists of ARGB colour ints and flat byte arrays of three bytes per pixel. Alpha
 * is dropped when packing and restored as fully opaque when unpacking.
 */
package com.dalrozo.gamecomboy.utils

import android.graphics.Color

class PixelUtil {
    companion object {
        // Packs each pixel as three bytes (R, G, B), each channel shifted by 128.
        fun pixelListToByteArray(pixelList: ArrayList<Int>): ByteArray {
            val byteArray = ByteArray(pixelList.count()*3)
            var index = 0
            pixelList.forEach {
                val conv = intArrayOf(Color.red(it),Color.green(it),Color.blue(it))
                for (i in 0 until 3){
                    // Adding 128 maps 0..255 onto 128..383, which toByte wraps into -128..127; for
                    // example, red 200 becomes 328 and is stored as 72.
                    byteArray[index] = (conv[i] + 128).toByte()
                    index ++
                }
            }

            return byteArray
        }

        // Reverses pixelListToByteArray; channels beyond the end of the array become 255.
        fun byteArrayToPixelList(byteArray: ByteArray): ArrayList<Int>{
            val getColorValue: (ByteArray, Int) -> Int = {ba, i ->
                val c = if(ba.size > i) ba[i].toInt() else 127
                c + 128
            }
            val pixelList = ArrayList<Int>()
            for (i in byteArray.indices step 3) {
                // A trailing partial triple still yields a pixel, so a 4-byte array gives two
                // pixels, the second with green and blue at 255.
                val pixel = Color.argb(255,getColorValue(byteArray,i),getColorValue(byteArray,(i+1)),getColorValue(byteArray,(i+2)))
                pixelList.add(pixel)
            }
            return pixelList
        }
    }
}
