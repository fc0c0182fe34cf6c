/*
 * Asks for confirmation before deleting one theme: cancel just closes the dialog, while OK hands
 * this listener to the confirm listener, which reads its activity and gameIdx.
 */
package com.dalrozo.gamecomboy

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class ThemeActivityDeleteClickListener(internal val activity: ThemeActivity,
                                                internal val gameIdx: Int)
    : View.OnClickListener {
    override fun onClick(view: View) {
        AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, ThemeActivityDeleteConfirmListener(this))
                .show()
    }
}
