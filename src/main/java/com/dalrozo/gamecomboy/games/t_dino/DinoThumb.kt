/*
 * Reuses DinoGame as a thumbnail whose stage is fitted to the view, built with land, dino, clouds
 * and UI but no obstacles.
 */
package com.dalrozo.gamecomboy.games.t_dino

import android.content.Context

import com.dalrozo.gamecomboy.games.IThumbnail

class DinoThumb(
    context: Context
) : DinoGame(context), IThumbnail {
    override fun initThumbnailStage(viewWidth: Int, viewHeight: Int) {
        initStageFitScreen(viewWidth, viewHeight)
    }

    override fun initDisplayObject() {
        stage.removeAllView()
        initLand()
        initDino()
        initCloud()
        initGameUI()
    }
}
