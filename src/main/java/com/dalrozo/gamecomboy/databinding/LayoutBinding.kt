package com.dalrozo.gamecomboy.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * A binding of a plain layout: it holds views found by id and binds no variables.
 */
abstract class LayoutBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    init {
        setRootTag(root)
    }

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
