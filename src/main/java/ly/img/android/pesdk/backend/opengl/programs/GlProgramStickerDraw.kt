/*
 * Draws a sticker texture through a color matrix and, where the background coordinate leaves the
 * 0..1 square, swaps the sticker for diagonal stripes in u_outsideLineColor. The annotation's
 * shaders define the uniforms of the base class named in create, which this class extends;
 * setAndroidColorMatrix turns an Android ColorMatrix into the matrix and offset uniforms and must
 * run before a draw for them to be current.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix

import androidx.annotation.WorkerThread

import ly.img.android.pesdk.annotations.gl.GlProgramCreate

/**
 * fullStageCoords maps the background coordinate into the u_outsideRangeRect area, so stripe
 * spacing follows that rectangle and u_outsideLineAspect tilts the stripes. Inside the square the
 * color passes unchanged; outside, stripe pixels take the line color scaled by sticker alpha, so
 * stripes fade with the sticker's own transparency.
 */
@GlProgramCreate(
    create = "GlProgramBase_StickerDraw",
    fragmentShaderCode = """
        precision mediump float;
        
        uniform mediump #INPUT_TYPE u_image;
        uniform mat4 u_colorMatrix;
        uniform vec4 u_colorOffset;
        
        uniform vec4 u_outsideLineColor;
        uniform vec4 u_outsideRangeRect; //(left, top, width, height)
        uniform float u_outsideLineAspect;
        
        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
        
        const float lineCount   = 50.0;
        const float lineWeight  = 1.5;
        const vec3  grayWeights = vec3(0.0125, 0.025, 0.00625);
        
        void main() {
            vec4 color = texture2D(u_image, v_texCoord);
        
            color.rgb /= color.a; // Undo premultiply alpha
        
            // Apply Color Matrix
            color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);
        
            color.rgb *= color.a; // Do premultiply alpha
        
            // Calculate outside stripes
            vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;
            bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);
        
            // Check if outside
            gl_FragColor = mix(
                color,
                mix(
                  vec4(0.,0.,0., 0.),
                  clamp(u_outsideLineColor * color.a, 0.0, 1.0),
                  float(vis)
                ),
                float(
                    v_backgroundTexCoord.x < 0.0 || // Left
                    v_backgroundTexCoord.y < 0.0 || // Top
                    v_backgroundTexCoord.x > 1.0 || // Right
                    v_backgroundTexCoord.y > 1.0    // Bottom
                )
            );
        
        }
    """,
    vertexShaderCode = """
        attribute vec4 a_position;
        attribute vec4 a_texCoord;
        attribute vec4 a_backgroundTexCoord;
            
        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
            
        void main() {
            gl_Position = a_position;
            v_texCoord = a_texCoord.xy;
            v_backgroundTexCoord = a_backgroundTexCoord.xy;
        }
    """
)
@WorkerThread
class GlProgramStickerDraw : GlProgramBase_StickerDraw() {
    // Shared across calls; each call rewrites all 16 entries.
    private val colorValues = FloatArray(16)
    fun setAndroidColorMatrix(matrix: ColorMatrix) {
        // The array holds 20 floats as four rows of five, with the offsets at indices 4, 9, 14 and
        // 19.
        val androidColorMatrix = matrix.array
        // Convert the 5x4 Android matrix to the 4x4 GL matrix + offset ->
        // Offset = Last column (first four values) / color scale value
        System.arraycopy(androidColorMatrix, 0, colorValues, 0, 4)
        // Sources step by five and targets by four, so each row's offset is skipped.
        System.arraycopy(androidColorMatrix, 5, colorValues, 4, 4)
        System.arraycopy(androidColorMatrix, 10, colorValues, 8, 4)
        System.arraycopy(androidColorMatrix, 15, colorValues, 12, 4)

        // Offsets are then divided by 255 to fit the 0..1 shader color range: an offset of 51 adds
        // 0.2.
        setUniformColorMatrix(colorValues)

        // 4th columns needs to be multiplied by: (1.0f/255.0f)
        setUniformColorOffset(
            androidColorMatrix[4] / 255.0f,
            androidColorMatrix[9] / 255.0f,
            androidColorMatrix[14] / 255.0f,
            androidColorMatrix[19] / 255.0f
        )
    }
}
