package com.dalrozo.gamecomboy

import android.content.Context
import android.widget.ArrayAdapter

/**
 * List adapter of the thumbnail screens; each screen builds its rows in getView.
 */
open class ThumbAdapter<T>(context: Context) : ArrayAdapter<T>(context, 0)
