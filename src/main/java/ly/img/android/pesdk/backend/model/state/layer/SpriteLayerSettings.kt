package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.utils.ColorMatrixUtils

/**
 * Base class for sprite layers in the backend.<br></br>
 * It holds properties for transformations and color manipulations.
 */
abstract class SpriteLayerSettings : AbsLayerSettings, SpriteLayerSettingsApiCompat {

    /**
     * Return the time at which this layer stops to be drawn.
     * In nanoseconds.
     *
     * @return time in nanoseconds >= 0
     */
    fun getEndTimeInNano(): Long {
        val endTimeInNanoValue = endTimeInNanoValue
        // Both the default -1 and 0 mean the layer has no end. The result is then Long.MAX_VALUE
        // shr 1 (about 4.6e18 ns), which leaves headroom so adding another value of that size
        // stays below Long.MAX_VALUE.
        return if (endTimeInNanoValue > 0) endTimeInNanoValue else Long.MAX_VALUE shr 1
    }

    /**
     * Set the time at which this layer will not be able to draw anymore
     *
     * @param timeInNano the drawable time in nanoseconds > 0
     */
    fun setEndTimeInNano(timeInNano: Long) {
        // The value is not validated. Zero or a negative value makes getEndTimeInNano report the
        // open end.
        endTimeInNanoValue = timeInNano
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use solidColor. Not supported for other layer types.", ReplaceWith("colorizeColor"))
    override fun getInkColor(): Int {
        return colorizeColor
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use colorizeColor. Not supported for other layer types.", ReplaceWith("colorizeColor = color"))
    override fun setInkColor(color: Int) {
        colorizeColor = color
    }

    open var colorizeColor: Int
        /**
         * Get the `ColorInt` that is used to colorize all **non-transparent** pixels in the results.<br></br>
         * For `ColorInt` as result for all **non-transparent** pixels use [solidColor].
         *
         * @return The `ColorInt` to colorize the all non-transparent pixels.
         */
        get() = colorizeColorValue
        set(color) {
            colorizeColorValue = color
            // The flag is set before dispatching, so a listener that reads the color matrix gets
            // the new color.
            flagColorMatrixInvalid()
            dispatchSpriteEvent(Event.COLORIZE_COLOR)
        }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use solidColor. Not supported for other layer types.", ReplaceWith("solidColor"))
    override fun getTintColor(): Int {
        return solidColor
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use colorizeColor. Not supported for other layer types.", ReplaceWith("solidColor = color"))
    override fun setTintColor(color: Int) {
        solidColor = color
    }

    open var solidColor: Int
        /**
         * Get the `ColorInt` that is used to create the results.<br></br>
         * Images that are only set to a color (then they are completely transparent) will be drawn in this color.<br></br>
         * Images with both color and transparency will colorize only the transparent pixels in this color.
         * For `ColorInt` only in **non-transparent** pixels use [getInkColor].<br></br>
         *
         * @return The `ColorInt` which will be used to create the results.
         */
        get() = solidColorValue
        set(color) {
            solidColorValue = color
            flagColorMatrixInvalid()
            dispatchSpriteEvent(Event.SOLID_COLOR)
        }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use rotation. Not supported for other layer types.", ReplaceWith("rotation"))
    override fun getStickerRotation(): Float {
        return rotation
    }

    var rotation: Float
        get() = rotationValue
        set(rotation) {
            rotationValue = rotation
            // Rotation counts as both a position change and a placement change, so both events are
            // sent.
            dispatchSpriteEvent(Event.POSITION)
            dispatchSpriteEvent(Event.PLACEMENT_INVALID)
        }

    var brightness: Float
        get() = brightnessValue
        set(brightness) {
            brightnessValue = brightness
            // Brightness, contrast, saturation and opacity dispatch no event of their own.
            // Listeners learn of the change through COLOR_FILTER once the matrix is queried.
            flagColorMatrixInvalid()
        }

    var contrast: Float
        get() = contrastValue
        set(contrast) {
            contrastValue = contrast
            flagColorMatrixInvalid()
        }

    var saturation: Float
        get() = saturationValue
        set(saturation) {
            saturationValue = saturation
            flagColorMatrixInvalid()
        }

    /**
     * {@inheritDoc}
     */
    override fun flipVertical(): SpriteLayerSettings {
        // A vertical flip is a 180° rotation plus a horizontal mirror. Kotlin's % keeps the sign,
        // so the result stays in (-360, 360): 270 becomes 90, and -270 becomes -90.
        rotationValue = (rotationValue + 180) % 360
        horizontalMirrored = isHorizontalFlipped().not()
        // The flip event is sent before PLACEMENT_INVALID, as the Event documentation promises.
        dispatchSpriteEvent(Event.FLIP_VERTICAL)
        dispatchSpriteEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * {@inheritDoc}
     */
    override fun flipHorizontal(): SpriteLayerSettings {
        horizontalMirrored = isHorizontalFlipped().not()
        dispatchSpriteEvent(Event.FLIP_HORIZONTAL)
        dispatchSpriteEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * {@inheritDoc}
     */
    override fun isHorizontalFlipped(): Boolean {
        return horizontalMirrored
    }

    protected var normalizedXValue: Double by value(0.5)

    protected var normalizedYValue: Double by value(0.5)

    protected var rotationValue: Float by value(0f)

    // Not marked as a change, so setting the initial position does not count as an edit.
    protected var hasInitialPosition: Boolean by value(false, isHasChangesMarker = false)

    fun hasInitialPosition(): Boolean = hasInitialPosition

    private var solidColorValue: Int by value(Color.TRANSPARENT)

    private var colorizeColorValue: Int by value(Color.TRANSPARENT)

    /**
     * The flag starts as true so that the first getColorMatrix call builds the matrix.
     */
    private val colorMatrixNeedUpdate = AtomicBoolean(true)
    /**
     * This matrix is derived entirely from the other values and is always rebuilt from them, so it
     * is not persisted.
     */
    private val colorMatrixValue: ColorMatrix by value(ColorMatrix(), persistent = false)
    private var preConcatColorMatrix: ColorMatrix? = null
    private var postConcatColorMatrix: ColorMatrix? = null

    private var opacityValue: Float by value(1f)

    var opacity: Float
        get() = opacityValue
        set(opacity) {
            opacityValue = opacity
            flagColorMatrixInvalid()
        }

    private var contrastValue: Float by value(0f)

    private var brightnessValue: Float by value(0f)

    private var saturationValue: Float by value(0f)

    private var horizontalMirrored: Boolean by value(false)

    /**
     * Return the time at which this sprite becomes able to be drawn in nanoseconds.
     *
     * @return time in nanoseconds >= 0
     */
    /**
     * Set the time at which this layer will be able to be drawn
     *
     * @param timeInNano the drawable start time in nanoseconds > 0
     */
    var startTimeInNano: Long by value(DEFAULT_START_TIME, callOnChange = Event.START_TIME)

    /**
     * The default [DEFAULT_END_TIME] means the layer draws until the end.
     */
    private var endTimeInNanoValue: Long by value(DEFAULT_END_TIME, callOnChange = Event.END_TIME)

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use rotation getSpriteY() instead.", ReplaceWith("spriteX"))
    override fun getStickerX(): Double {
        return getSpriteX()
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use rotation getSpriteY() instead.", ReplaceWith("spriteY"))
    override fun getStickerY(): Double {
        return getSpriteY()
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use rotation.", ReplaceWith("rotation = stickerRotation"))
    override fun setStickerRotation(stickerRotation: Float): SpriteLayerSettings {
        rotation = stickerRotation
        return this
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use colorizeColor", ReplaceWith("colorizeColor = color"))
    override fun setStickerInk(color: Int) {
        colorizeColor = color
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use solidColor", ReplaceWith("solidColor = color"))
    override fun setStickerTint(color: Int) {
        solidColor = color
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use colorizeColor instead.", ReplaceWith("colorizeColor = color"))
    override fun setStickerColorizeColor(color: Int) {
        colorizeColor = color
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use solidColor instead.", ReplaceWith("solidColor = color"))
    override fun setStickerSolidColor(color: Int) {
        solidColor = color
    }

    /**
     * Return the normalized x position of this sprite between 0.0 and 1.0
     *
     * @return The normalized x position of this sprite between 0.0 and 1.0
     */
    fun getSpriteX(): Double = normalizedXValue

    /**
     * Return the normalized y position of this sprite between 0.0 and 1.0
     *
     * @return The normalized y position of this sprite between 0.0 and 1.0
     */
    fun getSpriteY(): Double = normalizedYValue

    /**
     * {@inheritDoc}
     */
    @Deprecated("Use setPreConcatColorMatrix() instead.")
    override fun setColorMatrix(filter: ColorMatrix): SpriteLayerSettings {
        setPreConcatColorMatrix(filter)
        return this
    }

    /**
     * Sets a ColorMatrix that will be applied to the generated sticker result.
     *
     * @param preConcatColorMatrix The [ColorMatrix] that is applied after the ink and
     * tint color matrix and before the default color matrices.
     */
    fun setPreConcatColorMatrix(preConcatColorMatrix: ColorMatrix?) {
        // Passing null removes the extra matrix at the next rebuild.
        this.preConcatColorMatrix = preConcatColorMatrix
        flagColorMatrixInvalid()
    }

    /**
     * Sets a ColorMatrix that will be applied to the generated sticker result.
     *
     * @param postConcatColorMatrix The [ColorMatrix] that is applied after the all default color matrices.
     */
    fun setPostConcatColorMatrix(postConcatColorMatrix: ColorMatrix?) {
        this.postConcatColorMatrix = postConcatColorMatrix
        flagColorMatrixInvalid()
    }

    /**
     * Returns the color transformation applied to this sticker layer.
     *
     * @return The stickers ColorMatrix.
     */
    override fun getColorMatrix(): ColorMatrix {
        updateColorMatrixIfNeeded()
        return colorMatrixValue
    }

    /**
     * Mark the colorMatrix as invalid, it is recalculated by [updateColorMatrixIfNeeded].
     */
    protected open fun flagColorMatrixInvalid() {
        colorMatrixNeedUpdate.set(true)
    }

    /**
     * Will be called as soon as the ColorMatrix will be used or queried.
     */
    protected open fun updateColorMatrixIfNeeded() {
        // The flag is cleared before rebuilding, so only one caller rebuilds for each
        // invalidation. An invalidation that arrives during the rebuild sets the flag again and
        // forces another pass on the next query.
        if (colorMatrixNeedUpdate.compareAndSet(true, false)) {
            // The matrix is reset to identity first, so the previous result is not compounded with
            // the new one.
            colorMatrixValue.reset()

            // A non-transparent solid color takes precedence, and colorizeColor is ignored while
            // it is set. The input RGB is discarded and replaced by the constant offsets, in
            // 0..255 units. Alpha is scaled by the solid alpha: 0x80FF0000 gives R offset 255 and
            // alpha factor 128/255 ≈ 0.50.
            if (solidColorValue != Color.TRANSPARENT) {
                val red = Color.red(solidColorValue).toFloat()
                val green = Color.green(solidColorValue).toFloat()
                val blue = Color.blue(solidColorValue).toFloat()
                val alpha = Color.alpha(solidColorValue) / 255f

                colorMatrixValue.postConcat(ColorMatrix().apply {
                    setSaturation(0f)
                    postConcat(ColorMatrix(floatArrayOf(
                        0f, 0f, 0f, 0f, red, // R
                        0f, 0f, 0f, 0f, green, // G
                        0f, 0f, 0f, 0f, blue, // B
                        0f, 0f, 0f, alpha, 0f))) // A
                })
            } else if (colorizeColorValue != Color.TRANSPARENT) {
                // Colorize multiplies the desaturated value per channel with factors in 0..1. A
                // gray pixel of 200 with colorize color 0xFFFF8000 becomes R 200, G ≈ 100, B 0.
                val red = Color.red(colorizeColorValue).toFloat() / 255f
                val green = Color.green(colorizeColorValue).toFloat() / 255f
                val blue = Color.blue(colorizeColorValue).toFloat() / 255f
                val alpha = Color.alpha(colorizeColorValue).toFloat() / 255f

                colorMatrixValue.postConcat(ColorMatrix().apply {
                    setSaturation(0f)
                    postConcat(ColorMatrix(floatArrayOf(
                        red, 0f, 0f, 0f, 0f, // R
                        0f, green, 0f, 0f, 0f, // G
                        0f, 0f, blue, 0f, 0f, // B
                        0f, 0f, 0f, alpha, 0f))) // A
                })
            }

            // postConcat appends, so stages apply in this order: solid/colorize, the pre matrix,
            // saturation, contrast, brightness, opacity, and the post matrix. Reordering these
            // calls changes the output.
            preConcatColorMatrix?.let { colorMatrixValue.postConcat(it) }

            // Set saturation
            colorMatrixValue.postConcat(ColorMatrixUtils.generateSaturationMatrix(saturationValue))
            // Set contrast
            colorMatrixValue.postConcat(ColorMatrixUtils.generateContrastMatrix(contrastValue))
            // Set brightness
            colorMatrixValue.postConcat(ColorMatrixUtils.generateBrightnessMatrix(brightnessValue))
            // Set opacity
            colorMatrixValue.postConcat(ColorMatrixUtils.generateOpacityMatrix(opacityValue))

            postConcatColorMatrix?.let { colorMatrixValue.postConcat(it) }

            // This event fires only when the matrix is actually rebuilt, which happens lazily on
            // query rather than inside the setters.
            dispatchSpriteEvent(Event.COLOR_FILTER)
        }
    }

    @ImglyEvents
    object Event {
        private const val PREFIX = "SpriteLayer"

        /**
         * Event is called every time the start time of the sprite layer changed.<br></br>
         */
        const val START_TIME = "$PREFIX.START_TIME"

        /**
         * Event is called every time the end time of the sprite layer changed.<br></br>
         */
        const val END_TIME = "$PREFIX.END_TIME"

        /**
         * This event has no documented trigger; it is only a name under the shared prefix.
         */
        const val CONFIG = "$PREFIX.CONFIG"

        /**
         * Event dispatched whenever the position or rotation of the sprite is changed.
         */
        const val POSITION = "$PREFIX.POSITION"

        /**
         * Event dispatched whenever the solid color of a sprite is changed.
         */
        const val SOLID_COLOR = "$PREFIX.SOLID_COLOR"

        /**
         * Event dispatched whenever the colorize color of a sprite is changed.
         */
        const val COLORIZE_COLOR = "$PREFIX.COLORIZE_COLOR"

        /**
         * Event dispatched whenever the color matrix has been recalculated.
         */
        const val COLOR_FILTER = "$PREFIX.COLOR_FILTER"

        /**
         * Event is fired as soon as [flipVertical] is called.<br></br>
         * This event will be dispatched before [PLACEMENT_INVALID].
         */
        const val FLIP_VERTICAL = "$PREFIX.FLIP_VERTICAL"

        /**
         * Event is fired as soon as [flipHorizontal] is called.<br></br>
         * This event will be dispatched before [PLACEMENT_INVALID].
         */
        const val FLIP_HORIZONTAL = "$PREFIX.FLIP_HORIZONTAL"

        /**
         * Event dispatched whenever the placement of the sprite, like rotation or mirroring, is changed.
         */
        const val PLACEMENT_INVALID = "$PREFIX.PLACEMENT_INVALID"
    }

    /**
     * Returns the layer specific name of the given event.
     *
     * @param event The general event name
     */
    abstract fun getSpriteEventName(event: String): String

    /**
     * This method dispatches the given event and, if it differs, its layer specific name
     *
     * @param event The event name
     */
    private fun dispatchSpriteEvent(event: String) {
        // The generic name is always dispatched. The layer specific name is sent only when it
        // differs, which avoids dispatching the same event twice.
        super.dispatchEvent(event)
        val specificEvent = getSpriteEventName(event)
        if (specificEvent != event) {
            super.dispatchEvent(specificEvent)
        }
    }

    override fun revertState() {
        super.revertState()
        // Reverting restores stored values without going through the setters, so the cached matrix
        // would otherwise stay stale.
        flagColorMatrixInvalid()
    }

    override fun revertState(saveState: Settings.SaveState) {
        super.revertState(saveState)
        // The reason is the same as for the no-argument revert: the values are restored without
        // invalidating the matrix.
        flagColorMatrixInvalid()
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * The default start time used, therefore the Sprite is drawn in the first frame and afterwards till the end of video.
         */
        const val DEFAULT_START_TIME = 0L

        /**
         * The default end time used, therefore the Sprite is drawn in the first frame and afterwards till the end of video.
         */
        const val DEFAULT_END_TIME = -1L
    }

    /**
     * This is just implemented to keep binary compatibility
     *
     * @param enumClass The Enum type
     */
    @Deprecated("Enum type is not needed anymore")
    constructor(enumClass: Class<out Enum<*>>?) : this()

    /**
     * Create a new SpriteLayerSettings, optionally from a Parcel.
     */
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)
}
