package com.dalrozo.gamecomboy.utils

class TimeTicker(var gapTime: Int,var cycleTime:Int = 0,var onTick:((Int) -> Unit)? = null) : Runnable {
    @Volatile var thread: Thread? = null

    fun start() {
        // Calling start again replaces the reference, so the earlier loop ends at its next check.
        thread = Thread(this)
        thread?.start()
    }

    // Ticks about every gapTime ms until stopped or, if cycleTime is non-zero, after cycleTime
    // ticks.
    override fun run() {
        var lastTime = System.currentTimeMillis()
        var loop = 0
        while (thread == Thread.currentThread()) {
            if(cycleTime != 0 &&  loop >= cycleTime)
                break;
            val now = System.currentTimeMillis()
            // The first gap is near zero. Later gaps cover the sleep plus the callback's run time.
            onTick((now - lastTime).toInt())
            loop += 1
            Thread.sleep(gapTime.toLong())
            lastTime = now
        }
    }

    private fun onTick(gapTime: Int) {
        onTick?.invoke(gapTime)
    }

    // The running loop exits once it no longer owns the thread reference.
    fun stop() {
        thread = null
    }
}
