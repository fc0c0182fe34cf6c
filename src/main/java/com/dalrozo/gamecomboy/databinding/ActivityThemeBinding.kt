/*
 * Binding of the theme layout, holding the back button, the add button and the themes list, each
 * found by id.
 */
package com.dalrozo.gamecomboy.databinding

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import com.dalrozo.gamecomboy.R

class ActivityThemeBinding(root: View) : LayoutBinding(root) {
    val ivBack: ImageView = root.findViewById(R.id.ivBack)
    val ivPlus: ImageView = root.findViewById(R.id.ivPlus)
    val lvTheme: ListView = root.findViewById(R.id.lvTheme)
}
