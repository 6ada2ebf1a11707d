/*
 * Checks sprite layer settings through TestSpriteLayerSettings, whose events list records every
 * dispatched name. It covers the time defaults, how colors and adjustments combine into one
 * matrix, flips and rotation, the legacy aliases, and parcelling, saving, reverting and cloning.
 * JUnit makes a new instance per test, so each test starts from fresh settings.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings.Event
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class SpriteLayerSettingsTest {
    private val settings = TestSpriteLayerSettings()
    private val identity = ColorMatrix().array

    @Test
    fun timesDefaultToTheWholeVideoAndDispatchTheirChanges() {
        assertEquals(0L, settings.startTimeInNano)
        assertEquals(Long.MAX_VALUE shr 1, settings.getEndTimeInNano())
        settings.startTimeInNano = 5
        settings.setEndTimeInNano(10)
        // Same value again, so no second START_TIME event.
        settings.startTimeInNano = 5
        assertEquals(10L, settings.getEndTimeInNano())
        // Zero falls back to the default end, which still differs from 10 and so dispatches
        // END_TIME.
        settings.setEndTimeInNano(0)
        assertEquals(Long.MAX_VALUE shr 1, settings.getEndTimeInNano())
        assertEquals(listOf(Event.START_TIME, Event.END_TIME, Event.END_TIME), settings.events)
    }

    @Test
    fun colorMatrixCombinesTheColorsAndAdjustmentsInOrder() {
        assertArrayEquals(identity, settings.getColorMatrix().array, 0f)
        settings.colorizeColor = 0xFFFF8000.toInt()
        settings.solidColor = 0x80FF0000.toInt()
        settings.setPreConcatColorMatrix(ColorMatrix().apply { setScale(2f, 1f, 1f, 1f) })
        settings.brightness = 0.2f
        settings.opacity = 0.5f
        settings.setPostConcatColorMatrix(ColorMatrix().apply { setScale(0.5f, 1f, 1f, 1f) })
        // Building the matrix twice must not stack the adjustments; only the second result is
        // checked.
        settings.getColorMatrix()
        val matrix = settings.getColorMatrix().array
        // The solid red replaces the input, then pre x2, brightness +51, post x0.5.
        assertEquals(0f, matrix[0], 0f)
        // Red offset: solid red 255, doubled by pre to 510, plus brightness 0.2 x 255 = 51 gives
        // 561, halved by post to 280.5.
        assertEquals((255f * 2 + 51) * 0.5f, matrix[4], 1e-3f)
        // Alpha weight: solid alpha 0x80 gives 128/255, halved by opacity 0.5 to about 0.251.
        assertEquals(128f / 255 * 0.5f, matrix[18], 1e-5f)
        // Of the setters above, only two are expected to dispatch COLOR_FILTER.
        assertEquals(2, settings.events.count { it == Event.COLOR_FILTER })

        settings.solidColor = Color.TRANSPARENT
        settings.setPreConcatColorMatrix(null)
        settings.setPostConcatColorMatrix(null)
        settings.brightness = 0f
        settings.opacity = 1f
        val colorized = settings.getColorMatrix().array
        // Gray stays gray in red, halves in green and vanishes in blue.
        assertEquals(1f, colorized[0] + colorized[1] + colorized[2], 1e-3f)
        assertEquals(128f / 255, colorized[5] + colorized[6] + colorized[7], 1e-3f)
        assertEquals(0f, colorized[10] + colorized[11] + colorized[12], 0f)
    }

    @Test
    fun placementChangesDispatchTheirEventsInOrder() {
        settings.rotation = 90f
        settings.flipVertical()
        // A vertical flip is kept as a horizontal flip plus 180 degrees, so 90 becomes 270.
        assertEquals(270f, settings.rotation)
        assertTrue(settings.isHorizontalFlipped())
        settings.flipHorizontal()
        assertFalse(settings.isHorizontalFlipped())
        settings.flipVertical()
        // The second vertical flip adds 180 again, so 270 wraps to 90.
        assertEquals(90f, settings.rotation)
        val events = listOf("POSITION", "PLACEMENT_INVALID", "FLIP_VERTICAL", "PLACEMENT_INVALID",
            "FLIP_HORIZONTAL", "PLACEMENT_INVALID", "FLIP_VERTICAL", "PLACEMENT_INVALID")
        // Each change dispatches its SpriteLayer name and then the Sticker name from
        // getSpriteEventName, followed by PLACEMENT_INVALID in both forms.
        assertEquals(events.flatMap { listOf("SpriteLayer.$it", "Sticker.$it") }, settings.events)
    }

    @Test
    fun legacyCallsReadAndWriteTheSameValues() {
        settings.setInkColor(Color.RED)
        assertEquals(Color.RED, settings.colorizeColor)
        settings.setStickerColorizeColor(Color.BLUE)
        assertEquals(Color.BLUE, settings.getInkColor())
        settings.setStickerInk(Color.GREEN)
        assertEquals(Color.GREEN, settings.colorizeColor)
        settings.setTintColor(Color.RED)
        assertEquals(Color.RED, settings.solidColor)
        settings.setStickerSolidColor(Color.BLUE)
        assertEquals(Color.BLUE, settings.getTintColor())
        settings.setStickerTint(Color.GREEN)
        assertEquals(Color.GREEN, settings.solidColor)
        settings.setStickerRotation(1.5f)
        assertEquals(1.5f, settings.rotation)
        assertEquals(1.5f, settings.getStickerRotation())
        settings.setPosition(0.25, 0.75, 0f, 1.0)
        // The StickerSettings setPosition override stores x and y, which the sprite and sticker
        // getters both read.
        assertEquals(settings.getSpriteX(), settings.getStickerX(), 0.0)
        assertEquals(0.75, settings.getStickerY(), 0.0)
    }

    @Test
    fun savedParcelledRevertedAndClonedValuesStayApart() {
        settings.placeInitially()
        // Setting the initial position is expected not to count as a change.
        assertFalse(settings.hasChanges)
        settings.rotation = 90f
        assertTrue(settings.hasChanges)
        settings.startTimeInNano = 7
        settings.colorizeColor = Color.RED

        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        // Rewinds so the constructor reads the map from the start.
        parcel.setDataPosition(0)
        val read = TestSpriteLayerSettings(parcel)
        assertEquals(listOf(90f, 7L, Color.RED, true),
            listOf(read.rotation, read.startTimeInNano, read.colorizeColor, read.hasInitialPosition()))

        val saveState = settings.createSaveState()
        settings.rotation = 180f
        settings.colorizeColor = Color.BLUE
        // Copied so that later matrix updates cannot alter this snapshot.
        val blue = settings.getColorMatrix().array.clone()
        settings.revertState(saveState)
        assertEquals(listOf(90f, Color.RED), listOf(settings.rotation, settings.colorizeColor))
        assertFalse(blue.contentEquals(settings.getColorMatrix().array))

        read.rotation = 0f
        // read started from the parcelled values, so reverting brings back 90.
        read.revertState()
        assertEquals(90f, read.rotation)
        settings.revertState()
        // settings started from the constructor defaults, so these return.
        assertEquals(listOf(0f, 0L, false), listOf(settings.rotation, settings.startTimeInNano, settings.hasInitialPosition()))
        assertArrayEquals(identity, settings.getColorMatrix().array, 0f)

        val copy = settings.clone() as TestSpriteLayerSettings
        copy.rotation = 45f
        copy.colorizeColor = Color.BLUE
        copy.getColorMatrix()
        assertEquals(0f, settings.rotation)
        assertArrayEquals(identity, settings.getColorMatrix().array, 0f)
    }
}
