package com.dalrozo.gamecomboy.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image button whose placeholder art carries its word: the content description is written
 * over the image, white with a dark shadow so it reads on any colour.
 */
class WordImageView(context: Context, attributeSet: AttributeSet?) : AppCompatImageView(context, attributeSet) {
    private val wordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
        setShadowLayer(3f, 0f, 0f, Color.BLACK)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription ?: return
        val baseline = (height - wordPaint.descent() - wordPaint.ascent()) / 2f
        canvas.drawText(word, 0, word.length, width / 2f, baseline, wordPaint)
    }
}
