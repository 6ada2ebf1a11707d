/*
 * Declares the operations a sprite layer's settings offer: flipping, the deprecated ink and tint
 * colours and sticker position getters, rotation and position, and an android.graphics.ColorMatrix
 * with colorize and solid-colour shortcuts. Several of these methods return
 * SpriteLayerSettingsApiCompat rather than void.
 */
package ly.img.android.pesdk.backend.model.state.layer;

import android.graphics.ColorMatrix;

@SuppressWarnings("unused")
interface SpriteLayerSettingsApiCompat {

    //region GeneralSettingsRequestInterface

    boolean isHorizontalFlipped();

    SpriteLayerSettingsApiCompat flipVertical();

    SpriteLayerSettingsApiCompat flipHorizontal();

    //endregion

    //region InkColorSettingsInterface

    @Deprecated
    int getInkColor();

    @Deprecated
    void setInkColor(int color);

    @Deprecated
    void setStickerInk(int inkColor);


    //endregion

    //region TintColorSettingsInterface

    @Deprecated
    int getTintColor();

    @Deprecated
    void setTintColor(int color);

    @Deprecated
    void setStickerTint(int color);

    //endregion

    //region TransformSettingsRequestInterface
    @Deprecated
    double getStickerX();

    @Deprecated
    double getStickerY();

    float getStickerRotation();

    SpriteLayerSettingsApiCompat setStickerRotation(float rotationInRadian);

    /**
     * Position and scale are passed as doubles, but rotation is a float, the same type used by
     * getStickerRotation and setStickerRotation.
     */
    SpriteLayerSettingsApiCompat setPosition(double positionX, double positionY, float rotationInRadian, double scale);

    //endregion

    // region ColorMatrixRequestInterface

    ColorMatrix getColorMatrix();

    SpriteLayerSettingsApiCompat setColorMatrix(ColorMatrix colorMatrix);

    void setStickerColorizeColor(int color);

    void setStickerSolidColor(int color);

    // endregion
}
