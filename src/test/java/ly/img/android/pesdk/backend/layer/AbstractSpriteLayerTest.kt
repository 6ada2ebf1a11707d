/*
 * Checks when a sprite layer is drawn, selectable and movable. The frame time is driven through
 * the VideoState that the shared StateHandler hands to both the test and the layer.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.TestSpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AbstractSpriteLayerTest {
    private val stateHandler = StateHandler()
    private val settings = TestSpriteLayerSettings().apply {
        startTimeInNano = 10
        setEndTimeInNano(20)
    }
    /**
     * drawsAt reads videoState only when called, so it may be declared after this layer.
     */
    private val layer = object : AbstractSpriteLayer(stateHandler, settings) {
        fun drawsAt(time: Long): Boolean {
            videoState.framePresentationTimeInNano = time
            return shouldDrawLayer()
        }
    }
    private val videoState = stateHandler.getStateModel(VideoState::class.java)

    @Test
    fun drawsInsideItsTimesOrWhenEnabledInTrimMode() {
        // Both bounds count: 10 and 20 draw, 9 and 21 don't.
        assertEquals(listOf(false, true, true, false), listOf(9L, 10L, 20L, 21L).map { layer.drawsAt(it) })
        assertEquals(false, layer.isSelectable)
        settings.setEndTimeInNano(0)
        // An end of 0 turns into Long.MAX_VALUE shr 1, so even that far frame is drawn.
        assertEquals(true, layer.drawsAt(Long.MAX_VALUE shr 1))

        layer.isEnabled = true
        assertEquals(listOf(true, false), listOf(layer.isSelectable, layer.drawsAt(9L)))
        videoState.inTrimMode = true
        // Trim mode draws an enabled layer outside its times.
        assertEquals(true, layer.drawsAt(9L))
    }

    @Test
    fun movesInEditOrTemporaryMoveMode() {
        assertEquals(false, layer.isMovable)
        settings.isInEditMode = true
        assertEquals(true, layer.isMovable)
        settings.isInEditMode = false
        settings.isInTempMoveMode = true
        assertEquals(true, layer.isMovable)
    }
}
