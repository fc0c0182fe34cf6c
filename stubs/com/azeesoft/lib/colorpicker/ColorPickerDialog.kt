/*
 * Stand-in for the colour picker library (com.azeesoft.lib.colorpicker), which no registry
 * serves: a small working dialog with just the members the app calls. Its hexVal field takes a
 * colour as hex (#RRGGBB or #AARRGGBB); the positive button hands a valid colour to the listener.
 */
package com.azeesoft.lib.colorpicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.EditText

class ColorPickerDialog(context: Context, theme: Int) : Dialog(context, theme) {

    fun interface OnColorPickedListener {
        fun onColorPicked(color: Int, hexVal: String)
    }

    private var listener: OnColorPickedListener? = null

    init {
        setContentView(R.layout.dialog_color_picker)
        findViewById<Button>(R.id.pickerNegative).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.pickerPositive).setOnClickListener {
            val hexVal = findViewById<EditText>(R.id.hexVal).text.toString().trim()
            // What is not a colour is not handed on; the dialog stays open.
            val color = try {
                Color.parseColor(if (hexVal.startsWith("#")) hexVal else "#$hexVal")
            } catch (e: IllegalArgumentException) {
                return@setOnClickListener
            }
            listener?.onColorPicked(color, hexVal)
            dismiss()
        }
    }

    fun setNegativeActionText(text: String) {
        findViewById<Button>(R.id.pickerNegative).text = text
    }

    fun setPositiveActionText(text: String) {
        findViewById<Button>(R.id.pickerPositive).text = text
    }

    fun setInitialColor(color: Int) {
        findViewById<EditText>(R.id.hexVal).setText(String.format("#%08X", color))
    }

    fun setOnColorPickedListener(listener: OnColorPickedListener) {
        this.listener = listener
    }

    companion object {
        fun createColorPickerDialog(context: Context, theme: Int): ColorPickerDialog {
            return ColorPickerDialog(context, theme)
        }
    }
}
