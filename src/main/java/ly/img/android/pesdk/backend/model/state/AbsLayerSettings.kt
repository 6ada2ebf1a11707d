package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * Base class for the settings of a layer.
 */
abstract class AbsLayerSettings(parcel: Parcel?) : Settings(parcel) {
    /**
     * True while the user edits this layer.
     */
    var isInEditMode: Boolean = false

    /**
     * True while the layer may be moved for a moment without being in edit mode.
     */
    var isInTempMoveMode: Boolean = false
}
