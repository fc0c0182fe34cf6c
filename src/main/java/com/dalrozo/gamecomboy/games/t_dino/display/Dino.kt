/*
 * Moves the jumping runner: each update advances the frame, steps any jump along its curve, sets y
 * to landY minus jump height, then adds distance and reads the new speed from the
 * GameLevelController; jump starts only when not already jumping.
 */
package com.dalrozo.gamecomboy.games.t_dino.display

import com.dalrozo.gamecomboy.display.FrameClip
import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.gamecomboy.games.GameFrameDrawable
import com.dalrozo.gamecomboy.games.t_dino.GameLevelController
import kotlin.math.abs

class Dino(var gameFrameDrawable: GameFrameDrawable) : FrameClip(gameFrameDrawable) {
    var distance: Float = 0f
    var landY: Int = 0

    var speed: Float = 0f

    private var jumpDist: Float = DEFAULT_JUMP_DIST
    var jumpHeight: Float = 0f
    private var jumpHigh: Float = DEFAULT_JUMP_HIGH
    var gameLevelController: GameLevelController = GameLevelController()
    var jumpLimit: Float = 2f
    /**
     * Jump progress: values in [0, jumpLimit) mean airborne; reset sets it to jumpLimit, which
     * counts as landed.
     */
    var jumpValue: Float = -1f

    init {
        reset()
    }

    override fun update(deltaTime: Int) {
        // update frame
        super.update(deltaTime)

        val time = deltaTime / 1000f
        // jumping
        if (isJumping()) {
            jumpHeight = actionJump(deltaTime)
        }
        y = landY - jumpHeight

        // moving
        distance += speed * time
        gameLevelController.update(deltaTime)
        speed = gameLevelController.speed
    }

    override fun updateView(canvas: IDrawer) {
        super.updateView(canvas)
    }

    private fun actionJump(deltaTime: Int):Float {
        checkJumpValue(deltaTime)

        val phase = jumpValue % 2
        // Rate goes 0→1 as phase runs 0→1 and back to 0 by phase 2; both branches give
        // 1−(1−rate)², so phase 0.5 and 1.5 each give 0.75, a height of 165.
        var rate = abs(phase - (phase.toInt() * 2))
        rate = if (phase < 1) {
            easeJumpUp(rate)
        } else {
            1 - easeJumpDown(1 - rate)
        }
        rate = if (abs(rate) > 1 || rate < 0) 0F else rate
        return jumpHigh * rate
    }

    private fun checkJumpValue(deltaTime: Int) {
        // Progress per second is speed / jumpDist: at 600 that is 3.75, so a jump with limit 2
        // lasts about 0.53 s; clamping to jumpLimit makes the last step return height 0.
        val value = speed / jumpDist
        jumpValue += (deltaTime / 1000f) * value
        if (jumpValue >= jumpLimit) {
            jumpValue = jumpLimit
        }
    }

    private fun easeJumpDown(x: Float):Float{
        return x*x
    }

    private fun easeJumpUp(x: Float):Float{
        return 1 - (1-x)*(1-x)
    }

    override var rateHit: Float
        get() = 0.5f
        set(value) {}

    private fun isJumping():Boolean{
        return jumpValue >= 0 && jumpValue < jumpLimit
    }

    fun jump() {
        if (!isJumping()) {
            jumpValue = 0.0f
        }
    }
    fun reset() {
        distance = 0f
        y = this.landY.toFloat()
        jumpHeight = 0.0f
        jumpHigh = DEFAULT_JUMP_HIGH
        jumpDist = DEFAULT_JUMP_DIST
        this.gameLevelController.reset()
        this.jumpValue = this.jumpLimit
        speed = gameLevelController.speed
    }

    companion object {
        const val DEFAULT_JUMP_DIST = 160f
        const val DEFAULT_JUMP_HIGH = 220f
    }
}
