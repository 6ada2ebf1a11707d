/*
 * Wraps one GL texture name and binds it to a chosen texture unit for a sampler uniform.
 */
package ly.img.android.opengl.textures

import android.opengl.GLES20

/**
 * A 2D texture, with its GL name made when first needed.
 */
class GlTexture {
    val textureHandle by lazy { IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0] }

    /**
     * Binds this texture to [textureUnit] and points the sampler [uniformHandle] at that unit.
     */
    fun bindTexture(uniformHandle: Int, textureUnit: Int) {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        // Samplers take the unit index, so GL_TEXTURE1 becomes 1.
        GLES20.glUniform1i(uniformHandle, textureUnit - GLES20.GL_TEXTURE0)
    }
}
