/*
 * Registers its recorder once the base constructors have run, so the list holds only events
 * dispatched afterwards.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import ly.img.android.pesdk.example.SpriteLayerExample

/**
 * The example's sticker settings, with the layer name "Sticker", recording the events dispatched.
 */
class TestSpriteLayerSettings(parcel: Parcel? = null) : SpriteLayerExample.StickerSettings(parcel) {
    val events = ArrayList<String>().also { events -> addCallback { events += it } }

    /**
     * Sets the flag that hasInitialPosition() reads back.
     */
    fun placeInitially() {
        hasInitialPosition = true
    }
}
