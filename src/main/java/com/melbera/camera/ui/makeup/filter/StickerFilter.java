/*
 * Draws a bitmap sticker as a textured quad over the incoming frame. The base program copies the
 * frame with alpha forced to 1. onDraw then runs queued tasks, draws that pass, and draws the
 * sticker with a second program built in onInit, which multiplies the sampled color by alpha. The
 * sticker is blended as premultiplied source-over on color while destination alpha is left
 * unchanged. setBitmap queues the texture upload with runOnDraw so it happens on the GL thread.
 * updateVertices places the quad as a triangle fan centred on the average of four corners.
 */
package com.melbera.camera.ui.makeup.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class StickerFilter extends GPUImageFilter {

    /**
     * Uniform locations and id of the second, sticker-only program compiled in onInit, separate
     * from the base filter's program.
     */
    private int textureLocation;
    private int alphaLocation;
    private int programId;

    /**
     * Triangle fan in clip space, two floats per vertex: the centre first, then four corners, then
     * the first corner again to close the fan. The default is a centred square half the size of
     * the viewport.
     */
    private float[] vertices = {0.0f, 0.0f,-0.5f, -0.5f,  0.5f, -0.5f,  0.5f,  0.5f, -0.5f, 0.5f, -0.5f, -0.5f};
    /**
     * Texture coordinates matching the fan vertex by vertex: the centre gets (0.5, 0.5), the
     * bottom clip corners pair with t=1 and the top corners with t=0.
     */
    private float[] textureCoords = {0.5f, 0.5f, 0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f, 1f};

    /**
     * -1 means no sticker texture exists; drawSticker returns early and deleteTexture does
     * nothing.
     */
    private int textureId = -1;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureCoordBuffer;
    private Bitmap bitmap;
    /**
     * Default 1 draws the sticker at full strength until setAlpha changes it.
     */
    private float alpha = 1;
    private boolean keepTexture;

    public StickerFilter() {
        // The base pass writes the input frame's RGB with alpha 1.0, so the sticker is blended
        // onto an opaque frame.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb, 1.0);\n" +
                "}");

        // glVertexAttribPointer with client-side arrays needs direct, native-order buffers; they
        // are refilled from the arrays on every draw.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public StickerFilter(boolean keepTexture) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb, 1.0);\n" +
                "}");

        this.keepTexture = keepTexture;

        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }


    @Override
    public void onInit() {
        super.onInit();
        // The sticker program's fragment shader scales every channel by alpha, which matches the
        // GL_ONE source factor used in drawSticker.
        programId = OpenGlUtils.loadProgram("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}","varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture; \n" +
                "uniform highp float alpha;\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 stickerColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = stickerColor * alpha;\n" +
                "}\n");

        // Locations are looked up in programId, so they are valid only while that program is in
        // use.
        textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        alphaLocation = GLES20.glGetUniformLocation(programId, "alpha");
        // Queues another upload of whatever bitmap is stored now. With null, this only deletes the
        // old texture, unless keepTexture is set.
        setBitmap(bitmap);
    }

    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        // The task reads StickerFilter.this.bitmap when it runs, not the argument, so if several
        // calls come before a draw, every queued task uploads the newest bitmap.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // With keepTexture the previous texture is not deleted, but a non-null bitmap
                // still replaces textureId with the new upload.
                if(!keepTexture) {
                    deleteTexture();
                }

                if(StickerFilter.this.bitmap != null) {
                    // The upload happens on texture unit 3, the same unit that drawSticker binds
                    // and points the sampler at.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    textureId = OpenGlUtils.loadTexture(StickerFilter.this.bitmap, -1, false);
                }
            }
        });
    }

    /**
     * Resetting to -1 makes later draws skip the sticker and makes repeated calls no-ops.
     */
    private void deleteTexture() {
        if(textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId,}, 0);
            textureId = -1;
        }
    }

    private void deleteProgram() {
        if(programId != -1) {
            GLES20.glDeleteProgram(programId);
        }
    }

    @Override
    public void onDestroy() {
        com.ox.component.log.Logger.debug("destroyLog", "sticker filter onDestroy");
        super.onDestroy();
        deleteTexture();
        deleteProgram();
    }

    @Override
    public void onDraw(final int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Runs queued bitmap uploads first, so the sticker drawn in this frame already uses the
        // latest bitmap.
        runPendingOnDrawTasks();
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // Passes the field textureId, the sticker texture, not the frame texture received as the
        // parameter.
        drawSticker(this.textureId);
    }

    /**
     * The parameter shadows the field; callers pass the sticker texture id.
     */
    private void drawSticker(int textureId) {
        if(textureId == -1) {
            return;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        // Color becomes src + dst × (1 − srcAlpha) and destination alpha is kept. For example, a
        // sticker texel at alpha 0.5 with strength 1 contributes its premultiplied color plus half
        // of the frame beneath.
        GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE);

        GLES20.glUseProgram(programId);

        // clear() then put() refills from index 0, and position(0) makes GL read from the start
        // rather than the write position.
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
        // Two components per vertex; GL fills the shader's vec4 position with z=0 and w=1.
        GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        textureCoordBuffer.clear();
        textureCoordBuffer.put(textureCoords).position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at unit 3, where the texture was just bound.
        GLES20.glUniform1i(textureLocation, 3);

        GLES20.glUniform1f(alphaLocation, alpha);

        // Six vertices: the centre, four corners and the repeated first corner give four triangles
        // covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 6);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);

        // Blending is switched off again so later passes in the group draw without it.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * 由四个角点生成以中心点开始的三角扇顶点
     */
    public void updateVertices(float[] vertices) {
        // A null array or any length other than 8 leaves the current vertices unchanged. Input
        // corner k for k = 0..3 ends up paired with texture coordinate (0,0), (1,0), (1,1), (0,1),
        // because the fan is written as corners 3, 2, 1, 0, 3.
        if(vertices != null && vertices.length == 8) {
            this.vertices[2] = vertices[6];
            this.vertices[3] = vertices[7];

            this.vertices[4] = vertices[4];
            this.vertices[5] = vertices[5];

            this.vertices[6] = vertices[2];
            this.vertices[7] = vertices[3];

            this.vertices[8] = vertices[0];
            this.vertices[9] = vertices[1];

            this.vertices[10] = vertices[6];
            this.vertices[11] = vertices[7];

            float x = 0, y = 0;
            for(int i = 0; i < 4; i++) {
                x += vertices[i * 2];
                y += vertices[i * 2 + 1];
            }

            // The centre is the plain average of the four corners. For example, corners (0,0),
            // (1,0), (1,1), (0,1) give (0.5, 0.5).
            this.vertices[0] = x / 4;
            this.vertices[1] = y / 4;
        }

    }

    /**
     * Not clamped; drawSticker reads it on each frame, so a change shows on the next draw.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

}
