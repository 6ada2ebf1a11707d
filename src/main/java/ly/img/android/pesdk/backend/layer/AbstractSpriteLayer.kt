package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class AbstractSpriteLayer(
    stateHandler: StateHandler,
    private val settings: SpriteLayerSettings) : GlLayer(stateHandler) {

    private val loadState by lazy { this.stateHandler.getStateModel(LoadState::class.java) }
    /**
     * Fetched lazily, so the state model is looked up on first use rather than while the layer is
     * being constructed.
     */
    private val videoState by lazy { this.stateHandler.getStateModel(VideoState::class.java) }

    /**
     * Can this [AbstractSpriteLayer] be selected now?
     * Checks whether the [AbstractSpriteLayer] is enabled or the time is in a set start/end range.
     *
     * @return true if [AbstractSpriteLayer] is enabled or in its time range
     */
    open val isSelectable: Boolean get() = isEnabled || isInTimeRange()

    /**
     * Should this [AbstractSpriteLayer] be drawn now?
     * Checks whether the [AbstractSpriteLayer] is enabled while in trim mode, or the time is in a set
     * start/end range.
     *
     * @return true if [AbstractSpriteLayer] should be drawn
     */
    protected open fun shouldDrawLayer(): Boolean = isEnabled && videoState.inTrimMode || isInTimeRange()

    /**
     * Is [AbstractSpriteLayer] movable or resizeable
     *
     * @return true if [AbstractSpriteLayer] is in edit mode or temporary move mode
     */
    val isMovable: Boolean
        get() = settings.isInEditMode || settings.isInTempMoveMode

    /**
     * Checks if the current time is in a valid time range
     *
     * @return true if valid
     */
    private fun isInTimeRange(): Boolean {
        // Read on every call, so changed start and end times apply at the next check.
        val startTimeInNano = settings.startTimeInNano
        val endTimeInNano = settings.getEndTimeInNano()

        // Both bounds are inclusive, so a frame exactly at the start or end time counts as in
        // range. If the start is after the end, no time qualifies.
        val time = videoState.framePresentationTimeInNano
        return startTimeInNano <= time && time <= endTimeInNano
    }
}
