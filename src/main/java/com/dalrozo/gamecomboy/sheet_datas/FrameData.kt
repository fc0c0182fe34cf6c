/*
 * Base record carrying a frame's type and whether it may be edited.
 */
package com.dalrozo.gamecomboy.sheet_datas

open class FrameData(var type: FrameType, var canEdit: Boolean) {
}
