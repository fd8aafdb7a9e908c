// Stand-in for the device's OpenGL ES 1.1 driver (javax.microedition.khronos.opengles GL10, GL11, GL11Ext).
// The start command and the tests hand it to the renderer's callbacks in place of the GL thread's GL.
package stub.gl;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * GL that draws nothing.
 *
 * <p>It keeps only the state a caller can read back: texture and buffer names (handed out as
 * 1, 2, 3 ... and freed on delete), the bound 2D texture, the enabled capabilities and the
 * viewport. glGetIntegerv and glGetString answer those and the limits of a small ES 1.1 device;
 * every other call is accepted and ignored, and no call ever raises an error.
 */
public class StubGL implements GL10, GL11, GL11Ext {
    private static final int MAX_TEXTURE_SIZE = 2048;

    /**
     * Names count up from 1 and are never handed out again after a delete, whereas a GL ES driver
     * may return any unused name, including freed ones.
     */
    private int nextTexture = 1;
    private int nextBuffer = 1;
    private final Set<Integer> textures = new HashSet<Integer>();
    private final Set<Integer> buffers = new HashSet<Integer>();
    /**
     * Starts empty, so glIsEnabled(GL_DITHER) is false until it is enabled, unlike GL ES 1.1,
     * where dithering is on by default.
     */
    private final Set<Integer> enabled = new HashSet<Integer>();
    private int boundTexture;
    /**
     * All zeros until glViewport is called, whereas a real context starts with the viewport at the
     * size of the surface it was first made current on.
     */
    private final int[] viewport = new int[4];

    /**
     * A negative n gives no names and records no error here, whereas GL ES records
     * GL_INVALID_VALUE.
     */
    public void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            textures[offset + i] = nextTexture;
            this.textures.add(nextTexture++);
        }
    }

    public void glGenTextures(int n, IntBuffer textures) {
        for (int i = 0; i < n; i++) {
            textures.put(textures.position() + i, nextTexture);
            this.textures.add(nextTexture++);
        }
    }

    public void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            deleteTexture(textures[offset + i]);
        }
    }

    public void glDeleteTextures(int n, IntBuffer textures) {
        for (int i = 0; i < n; i++) {
            deleteTexture(textures.get(textures.position() + i));
        }
    }

    private void deleteTexture(int name) {
        textures.remove(name);
        if (boundTexture == name) {
            boundTexture = 0;
        }
    }

    public boolean glIsTexture(int texture) {
        return textures.contains(texture);
    }

    /**
     * Keeps one binding for all texture units because glActiveTexture is ignored, whereas GL ES
     * keeps a 2D binding per unit.
     */
    public void glBindTexture(int target, int texture) {
        if (target == GL_TEXTURE_2D) {
            boundTexture = texture;
            if (texture != 0) {
                textures.add(texture);
            }
        }
    }

    public void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) {
            buffers[offset + i] = nextBuffer;
            this.buffers.add(nextBuffer++);
        }
    }

    public void glGenBuffers(int n, IntBuffer buffers) {
        for (int i = 0; i < n; i++) {
            buffers.put(buffers.position() + i, nextBuffer);
            this.buffers.add(nextBuffer++);
        }
    }

    public void glDeleteBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) {
            this.buffers.remove(buffers[offset + i]);
        }
    }

    public void glDeleteBuffers(int n, IntBuffer buffers) {
        for (int i = 0; i < n; i++) {
            this.buffers.remove(buffers.get(buffers.position() + i));
        }
    }

    public boolean glIsBuffer(int buffer) {
        return buffers.contains(buffer);
    }

    /**
     * Records any value, so glIsEnabled then reports true even for a cap that GL ES would reject
     * with GL_INVALID_ENUM.
     */
    public void glEnable(int cap) {
        enabled.add(cap);
    }

    public void glDisable(int cap) {
        enabled.remove(cap);
    }

    public boolean glIsEnabled(int cap) {
        return enabled.contains(cap);
    }

    /**
     * Negative sizes are stored as given, whereas GL ES rejects them with GL_INVALID_VALUE and
     * keeps the old viewport.
     */
    public void glViewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    /** Values for the queries this GL knows; params is left as it was for any other name. */
    public void glGetIntegerv(int pname, int[] params, int offset) {
        // The limits answered are fixed numbers, not read from any device, and an unknown name
        // raises no GL_INVALID_ENUM as it would in GL ES.
        int[] values = integerValues(pname);
        if (values != null) {
            System.arraycopy(values, 0, params, offset, values.length);
        }
    }

    public void glGetIntegerv(int pname, IntBuffer params) {
        int[] values = integerValues(pname);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                params.put(params.position() + i, values[i]);
            }
        }
    }

    private int[] integerValues(int pname) {
        switch (pname) {
        case GL_MAX_TEXTURE_SIZE:
            return new int[] { MAX_TEXTURE_SIZE };
        case GL_MAX_TEXTURE_UNITS:
            return new int[] { 2 };
        case GL_MAX_MODELVIEW_STACK_DEPTH:
            return new int[] { 16 };
        case GL_MAX_PROJECTION_STACK_DEPTH:
        case GL_MAX_TEXTURE_STACK_DEPTH:
            return new int[] { 2 };
        case GL_TEXTURE_BINDING_2D:
            return new int[] { boundTexture };
        case GL_VIEWPORT:
            return viewport.clone();
        default:
            return null;
        }
    }

    public String glGetString(int name) {
        switch (name) {
        case GL_VENDOR:
            return "stub";
        case GL_RENDERER:
            return "StubGL (draws nothing)";
        case GL_VERSION:
            return "OpenGL ES-CM 1.1";
        case GL_EXTENSIONS:
            return "GL_OES_draw_texture";
        default:
            return null;
        }
    }

    /**
     * Always reports no error, whereas GL ES reports the first error recorded since the last call.
     */
    public int glGetError() {
        return GL_NO_ERROR;
    }

    // ──────────────────────────────────────────────
    // Drawing, matrices, pointers and the rest of the state: accepted and ignored
    // ──────────────────────────────────────────────
    public void glActiveTexture(int arg0) { }
    public void glAlphaFunc(int arg0, float arg1) { }
    public void glAlphaFuncx(int arg0, int arg1) { }
    public void glBlendFunc(int arg0, int arg1) { }
    public void glClear(int arg0) { }
    public void glClearColor(float arg0, float arg1, float arg2, float arg3) { }
    public void glClearColorx(int arg0, int arg1, int arg2, int arg3) { }
    public void glClearDepthf(float arg0) { }
    public void glClearDepthx(int arg0) { }
    public void glClearStencil(int arg0) { }
    public void glClientActiveTexture(int arg0) { }
    public void glColor4f(float arg0, float arg1, float arg2, float arg3) { }
    public void glColor4x(int arg0, int arg1, int arg2, int arg3) { }
    public void glColorMask(boolean arg0, boolean arg1, boolean arg2, boolean arg3) { }
    public void glColorPointer(int arg0, int arg1, int arg2, Buffer arg3) { }
    public void glCompressedTexImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, Buffer arg7) { }
    public void glCompressedTexSubImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, Buffer arg8) { }
    public void glCopyTexImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7) { }
    public void glCopyTexSubImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7) { }
    public void glCullFace(int arg0) { }
    public void glDepthFunc(int arg0) { }
    public void glDepthMask(boolean arg0) { }
    public void glDepthRangef(float arg0, float arg1) { }
    public void glDepthRangex(int arg0, int arg1) { }
    public void glDisableClientState(int arg0) { }
    public void glDrawArrays(int arg0, int arg1, int arg2) { }
    public void glDrawElements(int arg0, int arg1, int arg2, Buffer arg3) { }
    public void glEnableClientState(int arg0) { }
    public void glFinish() { }
    public void glFlush() { }
    public void glFogf(int arg0, float arg1) { }
    public void glFogfv(int arg0, float[] arg1, int arg2) { }
    public void glFogfv(int arg0, FloatBuffer arg1) { }
    public void glFogx(int arg0, int arg1) { }
    public void glFogxv(int arg0, int[] arg1, int arg2) { }
    public void glFogxv(int arg0, IntBuffer arg1) { }
    public void glFrontFace(int arg0) { }
    public void glFrustumf(float arg0, float arg1, float arg2, float arg3, float arg4, float arg5) { }
    public void glFrustumx(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) { }
    public void glHint(int arg0, int arg1) { }
    public void glLightModelf(int arg0, float arg1) { }
    public void glLightModelfv(int arg0, float[] arg1, int arg2) { }
    public void glLightModelfv(int arg0, FloatBuffer arg1) { }
    public void glLightModelx(int arg0, int arg1) { }
    public void glLightModelxv(int arg0, int[] arg1, int arg2) { }
    public void glLightModelxv(int arg0, IntBuffer arg1) { }
    public void glLightf(int arg0, int arg1, float arg2) { }
    public void glLightfv(int arg0, int arg1, float[] arg2, int arg3) { }
    public void glLightfv(int arg0, int arg1, FloatBuffer arg2) { }
    public void glLightx(int arg0, int arg1, int arg2) { }
    public void glLightxv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glLightxv(int arg0, int arg1, IntBuffer arg2) { }
    public void glLineWidth(float arg0) { }
    public void glLineWidthx(int arg0) { }
    public void glLoadIdentity() { }
    public void glLoadMatrixf(float[] arg0, int arg1) { }
    public void glLoadMatrixf(FloatBuffer arg0) { }
    public void glLoadMatrixx(int[] arg0, int arg1) { }
    public void glLoadMatrixx(IntBuffer arg0) { }
    public void glLogicOp(int arg0) { }
    public void glMaterialf(int arg0, int arg1, float arg2) { }
    public void glMaterialfv(int arg0, int arg1, float[] arg2, int arg3) { }
    public void glMaterialfv(int arg0, int arg1, FloatBuffer arg2) { }
    public void glMaterialx(int arg0, int arg1, int arg2) { }
    public void glMaterialxv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glMaterialxv(int arg0, int arg1, IntBuffer arg2) { }
    public void glMatrixMode(int arg0) { }
    public void glMultMatrixf(float[] arg0, int arg1) { }
    public void glMultMatrixf(FloatBuffer arg0) { }
    public void glMultMatrixx(int[] arg0, int arg1) { }
    public void glMultMatrixx(IntBuffer arg0) { }
    public void glMultiTexCoord4f(int arg0, float arg1, float arg2, float arg3, float arg4) { }
    public void glMultiTexCoord4x(int arg0, int arg1, int arg2, int arg3, int arg4) { }
    public void glNormal3f(float arg0, float arg1, float arg2) { }
    public void glNormal3x(int arg0, int arg1, int arg2) { }
    public void glNormalPointer(int arg0, int arg1, Buffer arg2) { }
    public void glOrthof(float arg0, float arg1, float arg2, float arg3, float arg4, float arg5) { }
    public void glOrthox(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) { }
    public void glPixelStorei(int arg0, int arg1) { }
    public void glPointSize(float arg0) { }
    public void glPointSizex(int arg0) { }
    public void glPolygonOffset(float arg0, float arg1) { }
    public void glPolygonOffsetx(int arg0, int arg1) { }
    public void glPopMatrix() { }
    public void glPushMatrix() { }
    /**
     * Leaves the buffer untouched, whereas GL ES writes the pixels read from the framebuffer into
     * it.
     */
    public void glReadPixels(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, Buffer arg6) { }
    public void glRotatef(float arg0, float arg1, float arg2, float arg3) { }
    public void glRotatex(int arg0, int arg1, int arg2, int arg3) { }
    public void glSampleCoverage(float arg0, boolean arg1) { }
    public void glSampleCoveragex(int arg0, boolean arg1) { }
    public void glScalef(float arg0, float arg1, float arg2) { }
    public void glScalex(int arg0, int arg1, int arg2) { }
    public void glScissor(int arg0, int arg1, int arg2, int arg3) { }
    public void glShadeModel(int arg0) { }
    public void glStencilFunc(int arg0, int arg1, int arg2) { }
    public void glStencilMask(int arg0) { }
    public void glStencilOp(int arg0, int arg1, int arg2) { }
    public void glTexCoordPointer(int arg0, int arg1, int arg2, Buffer arg3) { }
    public void glTexEnvf(int arg0, int arg1, float arg2) { }
    public void glTexEnvfv(int arg0, int arg1, float[] arg2, int arg3) { }
    public void glTexEnvfv(int arg0, int arg1, FloatBuffer arg2) { }
    public void glTexEnvx(int arg0, int arg1, int arg2) { }
    public void glTexEnvxv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glTexEnvxv(int arg0, int arg1, IntBuffer arg2) { }
    /**
     * Nothing is stored, so a texture name exists but holds no image, and sizes above
     * GL_MAX_TEXTURE_SIZE are not refused as GL ES refuses them.
     */
    public void glTexImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, Buffer arg8) { }
    public void glTexParameterf(int arg0, int arg1, float arg2) { }
    public void glTexParameterx(int arg0, int arg1, int arg2) { }
    public void glTexSubImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, Buffer arg8) { }
    public void glTranslatef(float arg0, float arg1, float arg2) { }
    public void glTranslatex(int arg0, int arg1, int arg2) { }
    public void glVertexPointer(int arg0, int arg1, int arg2, Buffer arg3) { }
    public void glGetPointerv(int arg0, Buffer[] arg1) { }
    /**
     * Ignored, so binding an unused name makes no buffer here and glIsBuffer stays false for it,
     * unlike GL ES, where the bind creates the buffer object.
     */
    public void glBindBuffer(int arg0, int arg1) { }
    public void glBufferData(int arg0, int arg1, Buffer arg2, int arg3) { }
    public void glBufferSubData(int arg0, int arg1, int arg2, Buffer arg3) { }
    public void glClipPlanef(int arg0, float[] arg1, int arg2) { }
    public void glClipPlanef(int arg0, FloatBuffer arg1) { }
    public void glClipPlanex(int arg0, int[] arg1, int arg2) { }
    public void glClipPlanex(int arg0, IntBuffer arg1) { }
    public void glColor4ub(byte arg0, byte arg1, byte arg2, byte arg3) { }
    public void glColorPointer(int arg0, int arg1, int arg2, int arg3) { }
    public void glDrawElements(int arg0, int arg1, int arg2, int arg3) { }
    /**
     * This and the other glGet...v calls below leave their output untouched, whereas GL ES writes
     * the queried values into it.
     */
    public void glGetBooleanv(int arg0, boolean[] arg1, int arg2) { }
    public void glGetBooleanv(int arg0, IntBuffer arg1) { }
    public void glGetBufferParameteriv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glGetBufferParameteriv(int arg0, int arg1, IntBuffer arg2) { }
    public void glGetClipPlanef(int arg0, float[] arg1, int arg2) { }
    public void glGetClipPlanef(int arg0, FloatBuffer arg1) { }
    public void glGetClipPlanex(int arg0, int[] arg1, int arg2) { }
    public void glGetClipPlanex(int arg0, IntBuffer arg1) { }
    public void glGetFixedv(int arg0, int[] arg1, int arg2) { }
    public void glGetFixedv(int arg0, IntBuffer arg1) { }
    public void glGetFloatv(int arg0, float[] arg1, int arg2) { }
    public void glGetFloatv(int arg0, FloatBuffer arg1) { }
    public void glGetLightfv(int arg0, int arg1, float[] arg2, int arg3) { }
    public void glGetLightfv(int arg0, int arg1, FloatBuffer arg2) { }
    public void glGetLightxv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glGetLightxv(int arg0, int arg1, IntBuffer arg2) { }
    public void glGetMaterialfv(int arg0, int arg1, float[] arg2, int arg3) { }
    public void glGetMaterialfv(int arg0, int arg1, FloatBuffer arg2) { }
    public void glGetMaterialxv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glGetMaterialxv(int arg0, int arg1, IntBuffer arg2) { }
    public void glGetTexEnviv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glGetTexEnviv(int arg0, int arg1, IntBuffer arg2) { }
    public void glGetTexEnvxv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glGetTexEnvxv(int arg0, int arg1, IntBuffer arg2) { }
    public void glGetTexParameterfv(int arg0, int arg1, float[] arg2, int arg3) { }
    public void glGetTexParameterfv(int arg0, int arg1, FloatBuffer arg2) { }
    public void glGetTexParameteriv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glGetTexParameteriv(int arg0, int arg1, IntBuffer arg2) { }
    public void glGetTexParameterxv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glGetTexParameterxv(int arg0, int arg1, IntBuffer arg2) { }
    public void glNormalPointer(int arg0, int arg1, int arg2) { }
    public void glPointParameterf(int arg0, float arg1) { }
    public void glPointParameterfv(int arg0, float[] arg1, int arg2) { }
    public void glPointParameterfv(int arg0, FloatBuffer arg1) { }
    public void glPointParameterx(int arg0, int arg1) { }
    public void glPointParameterxv(int arg0, int[] arg1, int arg2) { }
    public void glPointParameterxv(int arg0, IntBuffer arg1) { }
    public void glPointSizePointerOES(int arg0, int arg1, Buffer arg2) { }
    public void glTexCoordPointer(int arg0, int arg1, int arg2, int arg3) { }
    public void glTexEnvi(int arg0, int arg1, int arg2) { }
    public void glTexEnviv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glTexEnviv(int arg0, int arg1, IntBuffer arg2) { }
    public void glTexParameterfv(int arg0, int arg1, float[] arg2, int arg3) { }
    public void glTexParameterfv(int arg0, int arg1, FloatBuffer arg2) { }
    public void glTexParameteri(int arg0, int arg1, int arg2) { }
    public void glTexParameteriv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glTexParameteriv(int arg0, int arg1, IntBuffer arg2) { }
    public void glTexParameterxv(int arg0, int arg1, int[] arg2, int arg3) { }
    public void glTexParameterxv(int arg0, int arg1, IntBuffer arg2) { }
    public void glVertexPointer(int arg0, int arg1, int arg2, int arg3) { }
    public void glCurrentPaletteMatrixOES(int arg0) { }
    public void glDrawTexfOES(float arg0, float arg1, float arg2, float arg3, float arg4) { }
    public void glDrawTexfvOES(float[] arg0, int arg1) { }
    public void glDrawTexfvOES(FloatBuffer arg0) { }
    public void glDrawTexiOES(int arg0, int arg1, int arg2, int arg3, int arg4) { }
    public void glDrawTexivOES(int[] arg0, int arg1) { }
    public void glDrawTexivOES(IntBuffer arg0) { }
    public void glDrawTexsOES(short arg0, short arg1, short arg2, short arg3, short arg4) { }
    public void glDrawTexsvOES(short[] arg0, int arg1) { }
    public void glDrawTexsvOES(ShortBuffer arg0) { }
    public void glDrawTexxOES(int arg0, int arg1, int arg2, int arg3, int arg4) { }
    public void glDrawTexxvOES(int[] arg0, int arg1) { }
    public void glDrawTexxvOES(IntBuffer arg0) { }
    public void glLoadPaletteFromModelViewMatrixOES() { }
    public void glMatrixIndexPointerOES(int arg0, int arg1, int arg2, Buffer arg3) { }
    public void glMatrixIndexPointerOES(int arg0, int arg1, int arg2, int arg3) { }
    public void glWeightPointerOES(int arg0, int arg1, int arg2, Buffer arg3) { }
    public void glWeightPointerOES(int arg0, int arg1, int arg2, int arg3) { }
}
