package ly.img.android.pesdk.backend.layer.base

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base class for layers drawn with OpenGL.
 */
abstract class GlLayer(protected val stateHandler: StateHandler) {
    /**
     * True while the layer is switched on by its caller.
     */
    var isEnabled: Boolean = false
}
