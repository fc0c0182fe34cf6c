/*
 * Pairs a frame type and edit flag with one color per rectangle.
 */
package com.dalrozo.gamecomboy.sheet_datas

class FrameColorData(type: FrameType, canEdit: Boolean, var sheets: ArrayList<Int>): FrameData(type, canEdit) {

}
