/*
 * Pairs a frame type and edit flag with cut-out bitmaps, one per rectangle.
 */
package com.dalrozo.gamecomboy.sheet_datas

import android.graphics.Bitmap

class FrameImageData(type: FrameType, canEdit: Boolean, var sheets: ArrayList<Bitmap>): FrameData(type, canEdit) {

}
