/*
 * Builds a GLSL program that draws a textured sticker quad and recolours it through a 4x4 colour
 * matrix plus offset. It can multiply the result by a mask texture's alpha, and any pixel outside
 * the background's 0..1 texture range becomes diagonal stripes. Each setter looks up its uniform
 * location once, keeps it in a handle field that starts at -1, and writes the value with a GLES20
 * call. onHandlesInvalid puts every handle back to -1, so the next setter call queries the
 * location again. glUniform calls act on the program currently in use, so this program must be
 * active before any setter runs.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Holds only uniform setters and the shader source; the attributes a_position, a_texCoord and
 * a_backgroundTexCoord are not set in this class.
 */
public abstract class GlProgramBase_MaskStickerDraw extends GlProgram {

	// region ===== Uniform: u_outsideLineAspect

	private int u_outsideLineAspect_handle = -1;

	/**
	 * Like every setter here, the location is fetched only while the cached handle is -1, so later
	 * calls skip the name lookup.
	 */
	public void setUniformOutsideLineAspect(float u_outsideLineAspect) {
        if (u_outsideLineAspect_handle == -1) {
            u_outsideLineAspect_handle = getUniform("u_outsideLineAspect");
        }

	    GLES20.glUniform1f(u_outsideLineAspect_handle, u_outsideLineAspect);
	}

	// endregion

	// region ===== Uniform: u_applyMask

	private int u_applyMask_handle = -1;

	/**
	 * The shader masks only when this value is exactly 1, and any other value leaves the colour
	 * unmasked. The mask's rgb is ignored, and all four premultiplied channels are scaled by the
	 * mask alpha.
	 */
	public void setUniformApplyMask(int u_applyMask) {
        if (u_applyMask_handle == -1) {
            u_applyMask_handle = getUniform("u_applyMask");
        }

	    GLES20.glUniform1i(u_applyMask_handle, u_applyMask);
	}

	// endregion

	// region ===== Uniform: u_colorMatrix

	private int u_colorMatrix_handle = -1;

	/**
	 * Transpose is false, so GL reads the 16 floats column by column. Because the shader computes
	 * color * u_colorMatrix, output channel i is the dot product of the colour with floats 4i to
	 * 4i+3, so an identity array leaves the colour unchanged.
	 */
	public void setUniformColorMatrix(@Size(16) float[] u_colorMatrix) {
        if (u_colorMatrix_handle == -1) {
            u_colorMatrix_handle = getUniform("u_colorMatrix");
        }

	    GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1, false, u_colorMatrix, 0);
	}

	// endregion

	// region ===== Uniform: u_image

	private int u_image_handle = -1;

	/**
	 * Binds the sticker to texture unit 0, and the mask uses unit 1, so the two samplers read
	 * different textures in one draw.
	 */
	public void setUniformImage(GlTexture u_image) {
        if (u_image_handle == -1) {
            u_image_handle = getUniform("u_image");
        }

	    u_image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
	}

	// endregion

	// region ===== Uniform: u_maskTexture

	private int u_maskTexture_handle = -1;

	public void setUniformMaskTexture(GlTexture u_maskTexture) {
        if (u_maskTexture_handle == -1) {
            u_maskTexture_handle = getUniform("u_maskTexture");
        }

	    u_maskTexture.bindTexture(u_maskTexture_handle, GLES20.GL_TEXTURE1);
	}

	// endregion

	// region ===== Uniform: u_colorOffset

	private int u_colorOffset_handle = -1;

	/**
	 * x, y, z and w are added to red, green, blue and alpha after the matrix step, and the result
	 * is then clamped to 0..1.
	 */
	public void setUniformColorOffset(float u_colorOffsetX, float u_colorOffsetY, float u_colorOffsetZ, float u_colorOffsetW) {
		if (u_colorOffset_handle == -1) {
			u_colorOffset_handle = getUniform("u_colorOffset");
		}

		GLES20.glUniform4f(u_colorOffset_handle, u_colorOffsetX, u_colorOffsetY, u_colorOffsetZ, u_colorOffsetW);
	}

	/**
	 * Reads the first four floats of the array, the same as the four-float overload.
	 */
	public void setUniformColorOffset(@Size(4) float[] u_colorOffset) {
		if (u_colorOffset_handle == -1) {
			u_colorOffset_handle = getUniform("u_colorOffset");
		}

		GLES20.glUniform4fv(u_colorOffset_handle, 1, u_colorOffset, 0);
	}

	// endregion

	// region ===== Uniform: u_outsideLineColor

	private int u_outsideLineColor_handle = -1;

	/**
	 * The shader multiplies this colour by the sticker's alpha, so stripes fade where the sticker
	 * is transparent.
	 */
	public void setUniformOutsideLineColor(float u_outsideLineColorX, float u_outsideLineColorY, float u_outsideLineColorZ, float u_outsideLineColorW) {
		if (u_outsideLineColor_handle == -1) {
			u_outsideLineColor_handle = getUniform("u_outsideLineColor");
		}

		GLES20.glUniform4f(u_outsideLineColor_handle, u_outsideLineColorX, u_outsideLineColorY, u_outsideLineColorZ, u_outsideLineColorW);
	}

	public void setUniformOutsideLineColor(@Size(4) float[] u_outsideLineColor) {
		if (u_outsideLineColor_handle == -1) {
			u_outsideLineColor_handle = getUniform("u_outsideLineColor");
		}

		GLES20.glUniform4fv(u_outsideLineColor_handle, 1, u_outsideLineColor, 0);
	}

	// endregion

	// region ===== Uniform: u_outsideRangeRect

	private int u_outsideRangeRect_handle = -1;

	/**
	 * Holds left, top, width and height. The shader maps the 0..1 background coordinate to coord *
	 * (width, height) + (left, top) before it tests for stripes.
	 */
	public void setUniformOutsideRangeRect(float u_outsideRangeRectX, float u_outsideRangeRectY, float u_outsideRangeRectZ, float u_outsideRangeRectW) {
		if (u_outsideRangeRect_handle == -1) {
			u_outsideRangeRect_handle = getUniform("u_outsideRangeRect");
		}

		GLES20.glUniform4f(u_outsideRangeRect_handle, u_outsideRangeRectX, u_outsideRangeRectY, u_outsideRangeRectZ, u_outsideRangeRectW);
	}

	public void setUniformOutsideRangeRect(@Size(4) float[] u_outsideRangeRect) {
		if (u_outsideRangeRect_handle == -1) {
			u_outsideRangeRect_handle = getUniform("u_outsideRangeRect");
		}

		GLES20.glUniform4fv(u_outsideRangeRect_handle, 1, u_outsideRangeRect, 0);
	}

	// endregion


	// region ===== GlSLProgramm Code

    @Override
    public void onHandlesInvalid() {
        // Each handle field must be listed here, or its setter keeps a location fetched before the
        // reset.
        u_outsideLineAspect_handle = -1;
        u_applyMask_handle = -1;
        u_colorMatrix_handle = -1;
        u_image_handle = -1;
        u_maskTexture_handle = -1;
        u_colorOffset_handle = -1;
        u_outsideLineColor_handle = -1;
        u_outsideRangeRect_handle = -1;
    }

    public GlProgramBase_MaskStickerDraw() {
		// The vertex stage passes positions through unchanged and forwards both coordinate pairs.
		// The fragment stage unpremultiplies, recolours, premultiplies again, then masks. Outside
		// the background range on either axis, with aspect 1 and stage coordinates summing to
		// 0.01: 50 * 0.01 = 0.5, and mod(0.5, 2.0) = 0.5 < 1.5, so the stripe colour shows. A sum
		// of 0.035 gives 1.75, which gives a transparent pixel, so each stripe period spans 0.04
		// and three quarters of it is coloured.
		super(
				new GlVertexShader(
						"attribute vec4 a_position;\n" +
								"attribute vec4 a_texCoord;\n" +
								"attribute vec4 a_backgroundTexCoord;\n" +
								"\n" +
								"varying vec2 v_texCoord;\n" +
								"varying vec2 v_backgroundTexCoord;\n" +
								"\n" +
								"void main() {\n" +
								"    gl_Position = a_position;\n" +
								"    v_texCoord = a_texCoord.xy;\n" +
								"    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
								"}"
				),
				new GlFragmentShader(
						"precision mediump float;\n" +
								"\n" +
								"uniform mediump #INPUT_TYPE u_image;\n" +
								"uniform sampler2D u_maskTexture;\n" +
								"uniform int u_applyMask;\n" +
								"\n" +
								"uniform mat4 u_colorMatrix;\n" +
								"uniform vec4 u_colorOffset;\n" +
								"\n" +
								"uniform vec4 u_outsideLineColor;\n" +
								"uniform vec4 u_outsideRangeRect; //(left, top, width, height)\n" +
								"uniform float u_outsideLineAspect;\n" +
								"\n" +
								"varying vec2 v_texCoord;\n" +
								"varying vec2 v_backgroundTexCoord;\n" +
								"\n" +
								"const float lineCount   = 50.0;\n" +
								"const float lineWeight  = 1.5;\n" +
								"\n" +
								"void main() {\n" +
								"    vec4 color = texture2D(u_image, v_texCoord);\n" +
								"\n" +
								"    color.rgb /= color.a; // Undo premultiply alpha\n" +
								"\n" +
								"    // Apply Color Matrix\n" +
								"    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
								"\n" +
								"    color.rgb *= color.a; // Do premultiply alpha\n" +
								"\n" +
								"    // Apply mask\n" +
								"    if (u_applyMask == 1) {\n" +
								"        vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);\n" +
								"        color = color.rgba * maskColor.a;\n" +
								"    }\n" +
								"\n" +
								"    // Calculate outside stripes\n" +
								"    vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;\n" +
								"    bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);\n" +
								"\n" +
								"    // Check if outside\n" +
								"    gl_FragColor = mix(\n" +
								"        color,\n" +
								"        mix(\n" +
								"          vec4(0.,0.,0., 0.),\n" +
								"          clamp(u_outsideLineColor * color.a, 0.0, 1.0),\n" +
								"          float(vis)\n" +
								"        ),\n" +
								"        float(\n" +
								"            v_backgroundTexCoord.x < 0.0 || // Left\n" +
								"            v_backgroundTexCoord.y < 0.0 || // Top\n" +
								"            v_backgroundTexCoord.x > 1.0 || // Right\n" +
								"            v_backgroundTexCoord.y > 1.0    // Bottom\n" +
								"        )\n" +
								"    );\n" +
								"\n" +
								"}"
				)
		);
	}

	// endregion

}
