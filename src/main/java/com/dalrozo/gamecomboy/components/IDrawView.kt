/*
 * Contract for views that hand an IDrawer to a draw callback.
 */
package com.dalrozo.gamecomboy.components

import com.dalrozo.gamecomboy.display.draw.IDrawer

interface IDrawView {
    var callbackCreate: (() -> Unit)?
    var callbackDraw: ((IDrawer) -> Unit)?

    fun updateView()
}
