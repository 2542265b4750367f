// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GPUImageFilter {
    protected int mGLAttribPosition;
    protected int mGLAttribTextureCoordinate;
    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    public GPUImageFilter() {
        this(null, null);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void onInit() {
    }

    public void onDestroy() {
    }

    public final void destroy() {
        onDestroy();
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }
}
