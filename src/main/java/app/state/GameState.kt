/*
 * Subclasses override enter, onInput, update and onExit, and changeState passes the instance to
 * game.switchState. game is lateinit and must be set before any call. enter records
 * TimeUtils.nanoTime() as startTime, which subclasses time their 0.2 s tap checks against.
 */
package app.state

import app.screens.GameScreen
import com.melrifen.tetrocrate.GameStage
import analytics.TimeUtils

/**
 * 状态模式 GameState
 *
 * 游戏负责接收用户输入，并及时作出反应。
 * 游戏处于不同状态时（好比摆放完毕后正在播放动画），输入与每帧更新由当前状态分别处理。
 */
open class GameState {

    /**
     * 本状态所属的游戏屏幕
     */
    lateinit var game: GameScreen

    /// 记录状态开始时间的时间戳
    var startTime: Long = 0

    /**
     * 当进入当前状态时触发，可以利用这个函数初始化对象
     */
    open fun enter() {
        startTime = TimeUtils.nanoTime()
        game.tutorial?.applyStep()
    }

    /**
     * 处理用户输入事件
     */
    open fun onInput(event: GameStage.StageEvent) { }

    /**
     * 将游戏切换到本状态
     */
    fun changeState() {
        game.switchState(this)
    }

    /**
     * 每帧更新游戏状态
     */
    open fun update(delta: Float) { }

    /**
     * 退出当前状态时的回调
     */
    open fun onExit() { }
}
