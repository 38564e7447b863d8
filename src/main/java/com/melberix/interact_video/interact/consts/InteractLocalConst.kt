/*
 * Shared constants for the interactive player: a timer interval, two millisecond tolerances, a
 * play-history key and an extra key for guide data.
 */
package com.melberix.interact_video.interact.consts

internal object InteractLocalConst {
    /**
     * 定时器间隔（毫秒）
     */
    const val PRE_TIMER_TIME = 3000L

    /**
     * 误差区间
     */
    const val MILLS_MISTAKE = 25L  // 毫秒

    const val MILLS_MISTAKE_MIN = 30L  // 毫秒

    /**
     * 播放历史
     */
    const val KEY_LOCAL_PLAY_HISTORY = "KEY_LOCAL_PLAY_HISTORY"

    /**
     * 引导数据的extra键
     */
    const val EXTRA_GUIDE_DATA = "extra_guide_data"
}
