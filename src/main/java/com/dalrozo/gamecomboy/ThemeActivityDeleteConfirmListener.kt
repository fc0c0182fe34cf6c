/*
 * Runs when OK is pressed in the delete dialog and deletes the theme index held by the originating
 * click listener.
 */
package com.dalrozo.gamecomboy

import android.content.DialogInterface

internal class ThemeActivityDeleteConfirmListener(internal val  clickListener: ThemeActivityDeleteClickListener)
    : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        clickListener.activity.deleteGameTheme(clickListener.gameIdx)
    }
}
