/*
 * Declares one hook that receives the view's width and height to set up a thumbnail stage.
 */
package com.dalrozo.gamecomboy.games

interface IThumbnail {
    fun initThumbnailStage(viewWidth: Int, viewHeight: Int)
}
