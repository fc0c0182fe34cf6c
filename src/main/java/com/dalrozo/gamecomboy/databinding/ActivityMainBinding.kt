/*
 * Binding of the main layout, holding its games list found by id.
 */
package com.dalrozo.gamecomboy.databinding

import android.view.View
import android.widget.ListView
import com.dalrozo.gamecomboy.R

class ActivityMainBinding(root: View) : LayoutBinding(root) {
    val lvGames: ListView = root.findViewById(R.id.lvGames)
}
