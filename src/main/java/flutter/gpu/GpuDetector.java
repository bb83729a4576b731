/*
 * Identifies the device GPU family by creating a throwaway offscreen OpenGL ES 2 context and
 * reading its renderer and vendor strings. queryGlInfo fills the static renderer and vendor
 * fields. getVendor, describe and both detection methods read those fields, so vendor is only
 * meaningful after queryGlInfo has succeeded. isPowerVr matches the strings against PowerVR
 * markers and caches its boolean answer. isSamsungXclipse looks for Samsung and Xclipse or ANGLE
 * text and caches nothing beyond the strings.
 */
package flutter.gpu;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class GpuDetector {

    private GpuDetector() { }

    /**
     * Returns the cached renderer once it is non-null. Otherwise it initializes the default
     * display, picks one RGBA8888 config, makes a GLES 2 context current on a 1x1 pbuffer, reads
     * GL_RENDERER and GL_VENDOR, and then unbinds and destroys everything. It returns null when no
     * config matches or a step throws, and a null renderer makes the next call query again.
     */
    private static String queryGlInfo() {
        if (renderer != null) return renderer;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            egl.eglInitialize(display, version);
            // Key/value pairs ended by EGL_NONE; depth and stencil are zero because nothing is
            // drawn.
            int[] configAttributes = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            egl.eglChooseConfig(display, configAttributes, configs, 1, numConfigs);
            // Without a matching config no context can be created, so no GL strings can be read.
            if (numConfigs[0] == 0) return null;
            int[] contextAttributes = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, contextAttributes);
            int[] surfaceAttributes = {
                    EGL10.EGL_WIDTH, 1,
                    EGL10.EGL_HEIGHT, 1,
                    EGL10.EGL_NONE
            };
            EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], surfaceAttributes);
            // glGetString needs a current context on this thread, and the pbuffer provides a
            // surface without any window.
            egl.eglMakeCurrent(display, surface, surface, context);
            renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            // The context and surface are unbound before they are destroyed so neither stays
            // current on this thread.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get GL Renderer", e);
            return null;
        }
        return renderer;
    }

    /**
     * Returns the vendor stored by the last successful queryGlInfo, or null if none has succeeded.
     */
    private static String getVendor() {
        return vendor;
    }

    /**
     * Reads only the cached fields, so both print as "null" until a query has succeeded.
     */
    public static String describe() {
        return "Renderer=" + renderer + ", Vendor=" + vendor;
    }

    // Cached result; null means not yet evaluated.
    private static Boolean powerVrCache = null;

    private static final String TAG = "GpuDetector";
    /**
     * Set by queryGlInfo; a non-null value also marks that the GL query is done.
     */
    private static String renderer = null;
    private static String vendor = null;

    /**
     * The answer is computed once and then served from powerVrCache, including the true fallback
     * taken when detection throws. The strings are logged and then matched. When no renderer could
     * be read, the device GL ES version is also logged, but that path returns false, so the result
     * stays false.
     */
    public static boolean isPowerVr(Context context) {
        if (powerVrCache != null) return powerVrCache;

        boolean detected = false;
        try {
            String rendererNow = queryGlInfo();
            String vendorNow = getVendor();

            Log.i(TAG, "GPU Renderer: " + rendererNow);
            Log.i(TAG, "GPU Vendor: " + vendorNow);

            detected = matchesPowerVr(rendererNow, vendorNow);
            // Reached only when nothing matched and no renderer was read, for example when no EGL
            // config was found.
            if (!detected && rendererNow == null) {
                detected = logGlEsVersion(context);
            }
            powerVrCache = detected;
            Log.i(TAG, "Is PowerVR GPU: " + detected);
            return detected;
        } catch (Exception e) {
            Log.e(TAG, "Failed to detect GPU type", e);
            // Default to true on detection failure.
            detected = true;
            powerVrCache = detected;
            return detected;
        }
    }

    /**
     * Logs the GL ES version from the device configuration as a diagnostic. Read failures are
     * logged rather than thrown, and every path returns false.
     */
    private static boolean logGlEsVersion(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getDeviceConfigurationInfo() != null) {
                String glVersion = am.getDeviceConfigurationInfo().getGlEsVersion();
                Log.i(TAG, "Device GL ES Version: " + glVersion);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read ActivityManager GPU info", e);
        }
        return false;
    }

    /**
     * Joins renderer and vendor with a space, lowercases the result, and returns true on the first
     * marker found as a substring. A single null argument becomes the text "null" in the join. For
     * example, renderer "PowerVR Rogue GE8320" with a null vendor gives "powervr rogue ge8320
     * null", which matches.
     */
    private static boolean matchesPowerVr(String renderer, String vendor) {
        if (renderer == null && vendor == null) return false;
        String[] markers = new String[] {
                "PowerVR",
                "IMG",
                "Imagination",
                "SGX",
                "Rogue",
                "GE8320",
                "GE8300",
                "GX6250"
        };
        String s = (renderer + " " + vendor).toLowerCase();
        for (String m : markers) {
            if (s.contains(m.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs queryGlInfo itself, so it does not depend on isPowerVr having run first. It returns
     * true when the joined lowercase text contains both "samsung" and "xclipse", or both "angle"
     * and "samsung".
     */
    public static boolean isSamsungXclipse() {
        String rendererWithVendor = queryGlInfo();
        String vendorNow = getVendor();
        if (rendererWithVendor == null && vendorNow == null) {
            return false;
        }
        String s = (rendererWithVendor + " " + vendorNow).toLowerCase();
        if (s.contains("samsung") && s.contains("xclipse")) {
            return true;
        }
        return s.contains("angle") && s.contains("samsung");
    }
}
