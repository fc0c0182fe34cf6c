/*
 * Drives the player's car. Until gameOver, update adds to the distance and takes speed from a
 * GameLevelController. ready resets this state and recentres the car in the middle lane, while
 * animateLeft and animateRight shift lanes. Switching gameFrameDrawable.key between keyPlayer and
 * keyExplosion changes the images shown.
 */
package com.dalrozo.gamecomboy.games.u_car

import android.graphics.RectF

import com.dalrozo.gamecomboy.games.GameFrameDrawable
import com.dalrozo.gamecomboy.games.t_dino.GameLevelController

class UCarViewPlayerView(
    var gameFrameDrawable: GameFrameDrawable, var keyPlayer: String, var keyExplosion: String
) :
    UCarView(gameFrameDrawable) {

    var startSpeed = 600
    var gameLevelController: GameLevelController? =
        GameLevelController(startSpeed = startSpeed)

    var speed = 0.0f
    var distance = 0.0f
    override var frameGap: Int
        get() = FRAME_GAP
        set(value) {}
    var bGameOver = false


    override var roadArea: RectF
        get() = super.roadArea
        set(value) {
            // Setting the road area snaps the car to its left edge before lanes are computed from
            // it.
            x = value.left
            super.roadArea = value
            lastRoadArea = value
        }

    private var lastRoadArea = RectF()

    override fun update(delta: Int) {
        val deltaSecond = delta / 1000f
        super.update(delta)
        if (!bGameOver) {
            gameLevelController?.let { controller ->
                distance += (speed * deltaSecond)
                controller.update(delta)
                speed = controller.speed.times(0.1f)

            }
        }

    }

    fun ready() {
        bGameOver = false
        gameLevelController =
            GameLevelController(startSpeed = startSpeed)
        distance = 0f
        carOrder = 1
        x = position(carOrder)
        gameFrameDrawable.key = keyPlayer
        animationCar(carOrder)
    }

    fun gameOver() {
        bGameOver = true
        gameFrameDrawable.key = keyExplosion
    }

    fun animateLeft() {
        // carOrder can leave 0..2 here, but position clamps it before x is computed.
        carOrder--
        animationCar(carOrder)
    }

    fun animateRight() {
        carOrder++
        animationCar(carOrder)
    }

    private fun animationCar(order: Int) {
        x = position(order)
    }

    override fun position(order: Int): Float {
        return super.position(order).plus(roadArea.left)
    }


}
