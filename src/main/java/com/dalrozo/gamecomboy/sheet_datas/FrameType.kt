/*
 * Names the frame kinds used as type strings in sheet JSON; find maps a string to its constant and
 * returns null for anything unknown.
 */
package com.dalrozo.gamecomboy.sheet_datas

enum class FrameType(var key: String) {
    ANIMATE("animate"),
    IMAGE("image"),
    COLORS("colors"),
    INFO("info");

    companion object {
        fun find (key: String): FrameType? {
            if (key == ANIMATE.key) return ANIMATE
            if (key == IMAGE.key) return IMAGE
            if (key == COLORS.key) return COLORS
            if (key == INFO.key) return INFO
            return null
        }
    }
}
