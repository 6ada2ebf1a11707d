/*
 * Runs a sticker layer end to end. It prints which frames a one-to-two-second window draws and
 * builds and prints the color matrix for a colorize color and brightness. It then round-trips the
 * settings through a Parcel and hands the matrix and a texture to the sticker program.
 * StickerSettings also serves the tests as the base of TestSpriteLayerSettings.
 */
package ly.img.android.pesdk.example

import android.os.Parcel
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.AbstractSpriteLayer
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An example of the library, run under Robolectric: mvn -B -q test -Dtest=SpriteLayerExample
 */
@RunWith(RobolectricTestRunner::class)
class SpriteLayerExample {

    open class StickerSettings(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {
        /**
         * Gives each sprite event a Sticker-prefixed name, so SpriteLayer.POSITION becomes
         * Sticker.POSITION.
         */
        override fun getSpriteEventName(event: String) = event.replace("SpriteLayer.", "Sticker.")

        /**
         * Stores x, y and rotation; scale is not stored.
         */
        override fun setPosition(positionX: Double, positionY: Double, rotationInRadian: Float, scale: Double): SpriteLayerSettings {
            normalizedXValue = positionX
            normalizedYValue = positionY
            rotation = rotationInRadian
            return this
        }
    }

    class StickerLayer(stateHandler: StateHandler, settings: StickerSettings) : AbstractSpriteLayer(stateHandler, settings) {
        /**
         * Makes shouldDrawLayer readable from outside the layer.
         */
        val isDrawn get() = shouldDrawLayer()
    }

    @Test
    fun run() {
        val stateHandler = StateHandler()
        val settings = StickerSettings().apply {
            startTimeInNano = 1_000_000_000
            setEndTimeInNano(2_000_000_000)
        }
        val layer = StickerLayer(stateHandler, settings)
        val videoState = stateHandler.getStateModel(VideoState::class.java)
        // Seven frames from 0 to 3 s; with both ends inclusive, those at 1, 1.5 and 2 s are drawn.
        for (time in 0L..3_000_000_000L step 500_000_000L) {
            videoState.framePresentationTimeInNano = time
            println("frame at $time ns: drawn ${layer.isDrawn}")
        }

        settings.colorizeColor = 0xFFFF8000.toInt()
        settings.brightness = 0.2f
        val matrix = settings.getColorMatrix()
        println("colour matrix for colorize FFFF8000 and brightness 0.2: ${matrix.array.joinToString()}")

        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        // Rewinds so the constructor reads from the start.
        parcel.setDataPosition(0)
        val read = StickerSettings(parcel)
        println("read back: start ${read.startTimeInNano} ns, end ${read.getEndTimeInNano()} ns")

        val program = GlProgramStickerDraw()
        // Builds the program on first use, so its uniforms can then be set.
        program.use()
        program.setAndroidColorMatrix(matrix)
        program.setUniformImage(GlTexture())
        println("sticker program made current and its colour matrix set")
    }
}
