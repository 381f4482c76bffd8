/*
 * Registers named video effects with ProcessorProvider; each name is bound to an EffectConfig and
 * to one face landmarker shared by every processor. When a processor runs, it first feeds
 * face-dependent effects (beauty, sticker) to the tracker. It then tries a GPU path on the
 * SurfaceTextureHelper thread, which draws the frame's texture through one fragment shader into a
 * new RGB texture. If that path is unavailable or fails, it falls back to per-pixel math on an
 * I420 copy. Sticker and LUT exist only on the GPU path; the CPU fallback passes them through
 * unchanged. register and configure are synchronized because they write the shared static state.
 */
package com.alvanex.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;

import com.gardalor.WebRTCModule.videoEffects.ProcessorProvider;
import com.gardalor.WebRTCModule.videoEffects.VideoFrameProcessor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.GlShader;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.JavaI420Buffer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.YuvConverter;

public final class LiveRoomVideoEffects {
    /**
     * One register/configure entry for a ProcessorProvider processor.
     */
    static final class EffectConfig {
        final String name;
        final Effect effect;
        final float intensity;
        final String anchor;
        final float scale;
        final List<String> assetPaths;

        EffectConfig(
                String name,
                Effect effect,
                float intensity,
                String anchor,
                float scale,
                List<String> assetPaths
        ) {
            this.name = name;
            this.effect = effect;
            // Intensity is clamped to [0, 1], so 1.4 becomes 1 and -0.2 becomes 0; every blend
            // below treats it as a mix fraction.
            this.intensity = Math.max(0f, Math.min(1f, intensity));
            this.anchor = anchor == null ? "face" : anchor;
            // A non-positive scale means default 1, and larger values are capped at 3, so 0
            // becomes 1 and 5 becomes 3.
            this.scale = scale <= 0f ? 1f : Math.min(3f, scale);
            // Null becomes an empty list, so ensureAuxiliaryTexture can call isEmpty without a
            // null check; otherwise the list is copied and made read-only.
            this.assetPaths = assetPaths == null
                    ? Collections.emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(assetPaths));
        }
    }

    /**
     * STICKER and LUT have no branch in processLuma or processChroma, and processI420 returns them
     * untouched.
     */
    enum Effect {
        // Values match effect_kind in the fragment shader.
        BEAUTY(1),
        BRIGHT(2),
        WARM(3),
        COOL(4),
        MONO(5),
        VINTAGE(6),
        STICKER(7),
        LUT(8);

        final int shaderValue;

        Effect(int shaderValue) {
            this.shaderValue = shaderValue;
        }
    }

    /**
     * Keyed by processor name, so registering the same name again replaces the earlier entry.
     */
    private static final ConcurrentHashMap<String, EffectConfig> CONFIGS =
            new ConcurrentHashMap<>();
    /**
     * Created lazily, at most once, and shared by all processors; volatile because provider
     * lambdas read it outside the synchronized methods.
     */
    private static volatile LiveRoomFaceLandmarker faceLandmarker;

    private LiveRoomVideoEffects() {}

    /**
     * Registers all built-in processors with ProcessorProvider.
     */
    public static synchronized void register(Context context) {
        if (faceLandmarker == null) {
            faceLandmarker = new LiveRoomFaceLandmarker(context);
        }
        register(new EffectConfig("gpc_beauty_natural", Effect.BEAUTY, 0.62f, "face", 1f, null));
        register(new EffectConfig("gpc_beauty_bright", Effect.BRIGHT, 0.72f, "face", 1f, null));
        register(new EffectConfig("gpc_filter_warm", Effect.WARM, 0.70f, "face", 1f, null));
        register(new EffectConfig("gpc_filter_cool", Effect.COOL, 0.70f, "face", 1f, null));
        register(new EffectConfig("gpc_effect_mono", Effect.MONO, 1.00f, "face", 1f, null));
        register(new EffectConfig("gpc_effect_vintage", Effect.VINTAGE, 0.85f, "face", 1f, null));
    }

    /**
     * Returns true only for a non-blank model path that faceLandmarker.configure accepts; a blank
     * path short-circuits before that call. The configs are registered whatever the tracking
     * result.
     */
    static synchronized boolean configure(Context context, String landmarkerModelPath, List<EffectConfig> configs) {
        if (faceLandmarker == null) {
            faceLandmarker = new LiveRoomFaceLandmarker(context);
        }
        boolean trackingEnabled = landmarkerModelPath != null
                && !landmarkerModelPath.trim().isEmpty()
                && faceLandmarker.configure(landmarkerModelPath);
        if (configs != null) {
            for (EffectConfig c : configs) {
                register(c);
            }
        }
        return trackingEnabled;
    }

    /**
     * The lambda reads the static faceLandmarker each time the provider invokes it, and every
     * invocation builds a fresh FrameProcessor with its own lazily created renderer.
     */
    private static void register(EffectConfig config) {
        CONFIGS.put(config.name, config);
        ProcessorProvider.addProcessor(
                config.name,
                () -> new FrameProcessor(config, faceLandmarker)
        );
    }

    static Effect effectForRenderer(String value) {
        // Input is trimmed and lowercased with Locale.ROOT, so " Sticker " maps to STICKER; null,
        // empty or any other name, such as "warm", yields null.
        switch (value == null ? "" : value.trim().toLowerCase(Locale.ROOT)) {
            case "beauty":
                return Effect.BEAUTY;
            case "sticker":
                return Effect.STICKER;
            case "lut":
                return Effect.LUT;
            default:
                return null;
        }
    }

    /**
     * Holds one OpenGLRenderer, created on the first GPU frame and reused; its GL objects belong
     * to the helper thread's context.
     */
    private static final class FrameProcessor implements VideoFrameProcessor {
        private final EffectConfig config;
        private final LiveRoomFaceLandmarker tracker;
        private OpenGLRenderer renderer;

        FrameProcessor(EffectConfig config, LiveRoomFaceLandmarker tracker) {
            this.config = config;
            this.tracker = tracker;
        }

        @Override
        public VideoFrame process(VideoFrame videoFrame, SurfaceTextureHelper textureHelper) {
            // Only the BEAUTY and STICKER shader branches read face geometry, so only they pay for
            // tracking.
            if (tracker != null
                    && (config.effect == Effect.BEAUTY || config.effect == Effect.STICKER)) {
                tracker.submit(videoFrame.getBuffer(), videoFrame.getTimestampNs());
            }
            // The renderer issues GL calls against the helper's textures, so it runs only for
            // texture buffers and only on the helper handler's own looper thread.
            if (videoFrame.getBuffer() instanceof VideoFrame.TextureBuffer
                    && textureHelper != null
                    && Looper.myLooper() == textureHelper.getHandler().getLooper()) {
                try {
                    // Creating the renderer here keeps shader compilation on the GL thread.
                    if (renderer == null) renderer = new OpenGLRenderer(config, tracker);
                    VideoFrame rendered = renderer.render(
                            videoFrame,
                            (VideoFrame.TextureBuffer) videoFrame.getBuffer(),
                            textureHelper
                    );
                    // A null result (missing sticker or LUT image, or a caught GL error) falls
                    // through to the CPU path, as does any Throwable.
                    if (rendered != null) return rendered;
                } catch (Throwable ignored) {}
            }
            // For STICKER and LUT this returns the original frame unchanged.
            return processI420(videoFrame, config.effect, config.intensity);
        }
    }

    private static final class OpenGLRenderer {
        /**
         * A full-screen quad for a triangle strip, in the order bottom-left, bottom-right,
         * top-left, top-right.
         */
        private static final FloatBuffer POSITIONS = GlUtil.createFloatBuffer(new float[]{
                -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f
        });
        /**
         * Texture v runs opposite to the positions (bottom-left gets v = 1); the vertex shader
         * then applies tex_matrix to these coordinates.
         */
        private static final FloatBuffer TEX_COORDS = GlUtil.createFloatBuffer(new float[]{
                0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f
        });
        private final EffectConfig config;
        private final LiveRoomFaceLandmarker tracker;
        private GlShader oesShader;
        private GlShader rgbShader;
        /**
         * Zero means no auxiliary image, and texture unit 1 is then bound to texture 0.
         */
        private int auxiliaryTexture;
        /**
         * Set on the first attempt whether or not loading succeeds, so a bad or missing file is
         * not retried on later frames.
         */
        private boolean auxiliaryTextureLoaded;

        OpenGLRenderer(EffectConfig config, LiveRoomFaceLandmarker tracker) {
            this.config = config;
            this.tracker = tracker;
        }

        /**
         * Renders into a new RGBA framebuffer of the input's size and wraps its texture as an RGB
         * buffer. It returns null when a sticker or LUT has no texture, or when any GL step
         * throws.
         */
        VideoFrame render(
                VideoFrame frame,
                VideoFrame.TextureBuffer input,
                SurfaceTextureHelper helper
        ) {
            boolean oes = input.getType() == VideoFrame.TextureBuffer.Type.OES;
            GlShader shader = shader(oes);
            // Called for every effect; effects without asset paths just get 0.
            int auxiliaryTextureId = ensureAuxiliaryTexture();
            if ((config.effect == Effect.STICKER || config.effect == Effect.LUT)
                    && auxiliaryTextureId == 0)
                return null;

            // A new framebuffer per frame: on success the output buffer owns it and frees it on
            // release, and on failure the catch block frees it.
            GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
            try {
                frameBuffer.setSize(input.getWidth(), input.getHeight());
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
                GLES20.glViewport(0, 0, input.getWidth(), input.getHeight());
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                // The static buffers are shared by both shader programs, so their read positions
                // are reset before each attribute upload.
                shader.useProgram();
                ((Buffer) POSITIONS).position(0);
                ((Buffer) TEX_COORDS).position(0);
                shader.setVertexAttribArray("in_pos", 2, POSITIONS);
                shader.setVertexAttribArray("in_tc", 2, TEX_COORDS);
                // Converts the input's android.graphics.Matrix into the 4x4 float array that
                // tex_matrix expects.
                float[] matrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(
                        input.getTransformMatrix()
                );
                GLES20.glUniformMatrix4fv(
                        shader.getUniformLocation("tex_matrix"),
                        1,
                        false,
                        matrix,
                        0
                );
                GLES20.glUniform1i(shader.getUniformLocation("effect_kind"), config.effect.shaderValue);
                GLES20.glUniform1f(shader.getUniformLocation("effect_amount"), config.intensity);
                // One pixel's size in texture coordinates, e.g. (1/640, 1/480) for 640x480; the
                // beauty branch uses it to sample the four neighbours.
                GLES20.glUniform2f(
                        shader.getUniformLocation("texel"),
                        1f / input.getWidth(),
                        1f / input.getHeight()
                );
                applyGeometry(shader);

                // Unit 0 holds the camera source (OES or 2D) and unit 1 the sticker or LUT image,
                // matching source_tex = 0 and aux_tex = 1.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                int sourceTarget = oes
                        ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                        : GLES20.GL_TEXTURE_2D;
                GLES20.glBindTexture(sourceTarget, input.getTextureId());
                GLES20.glUniform1i(shader.getUniformLocation("source_tex"), 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, auxiliaryTextureId);
                GLES20.glUniform1i(shader.getUniformLocation("aux_tex"), 1);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                // Submits the queued draw before the output texture is wrapped and handed on.
                GLES20.glFlush();
                // Unbinds textures and the framebuffer so later GL work on this thread starts from
                // the default bindings.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(sourceTarget, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                // Each output buffer gets its own converter for later toI420 calls; it is released
                // together with the framebuffer.
                YuvConverter converter = new YuvConverter();
                Handler handler = helper.getHandler();
                // An identity matrix is used because the input transform was already applied while
                // drawing; rotation and timestamp are copied from the input frame.
                VideoFrame.TextureBuffer output = new TextureBufferImpl(
                        input.getWidth(),
                        input.getHeight(),
                        VideoFrame.TextureBuffer.Type.RGB,
                        frameBuffer.getTextureId(),
                        new Matrix(),
                        handler,
                        converter,
                        () -> handler.post(() -> {
                            frameBuffer.release();
                            converter.release();
                        })
                );
                return new VideoFrame(output, frame.getRotation(), frame.getTimestampNs());
            } catch (Throwable ignored) {
                // Restores the default framebuffer and frees this frame's target; returning null
                // makes the caller fall back to the CPU path.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                frameBuffer.release();
                return null;
            }
        }

        /**
         * External OES textures need a different sampler type, so one program per source type is
         * compiled on first use and then cached.
         */
        private GlShader shader(boolean oes) {
            if (oes) {
                if (oesShader == null) oesShader = new GlShader(VERTEX_SHADER, fragmentShader(true));
                return oesShader;
            }
            if (rgbShader == null) rgbShader = new GlShader(VERTEX_SHADER, fragmentShader(false));
            return rgbShader;
        }

        /**
         * Without geometry, has_face is 0 and both rects cover the whole frame: beauty then uses a
         * flat mask of 0.48 and stickers draw nothing. With a face, anchor "eyes" or "mouth"
         * selects that rect, and any other value falls back to the face rect.
         */
        private void applyGeometry(GlShader shader) {
            LiveRoomFaceLandmarker.Geometry geometry = tracker == null ? null : tracker.geometry();
            if (geometry == null) {
                GLES20.glUniform1f(shader.getUniformLocation("has_face"), 0f);
                GLES20.glUniform4f(shader.getUniformLocation("face_rect"), 0, 0, 1, 1);
                GLES20.glUniform4f(shader.getUniformLocation("anchor_rect"), 0, 0, 1, 1);
            } else {
                GLES20.glUniform1f(shader.getUniformLocation("has_face"), 1f);
                setRect(shader, "face_rect", geometry.face);
                LiveRoomFaceLandmarker.Rect anchor = geometry.face;
                if ("eyes".equals(config.anchor)) anchor = geometry.eyes;
                else if ("mouth".equals(config.anchor)) anchor = geometry.mouth;
                setRect(shader, "anchor_rect", anchor);
            }
            GLES20.glUniform1f(shader.getUniformLocation("sticker_scale"), config.scale);
        }

        private static void setRect(GlShader shader, String name, LiveRoomFaceLandmarker.Rect rect) {
            GLES20.glUniform4f(shader.getUniformLocation(name), rect.left, rect.top, rect.right, rect.bottom);
        }

        /**
         * Loads only the first asset path. A header-only decode checks the size before the full
         * decode: a LUT must be exactly 512x512, and a sticker must be 1 to 2048 pixels per side.
         * An unreadable file reports a negative size and is rejected.
         */
        private int ensureAuxiliaryTexture() {
            if (auxiliaryTextureLoaded) return auxiliaryTexture;
            auxiliaryTextureLoaded = true;
            if (config.assetPaths.isEmpty()) return 0;
            String path = normalizeFilePath(config.assetPaths.get(0));
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (config.effect == Effect.LUT) {
                if (bounds.outWidth != 512 || bounds.outHeight != 512) return 0;
            } else if (bounds.outWidth <= 0 || bounds.outHeight <= 0
                    || bounds.outWidth > 2048 || bounds.outHeight > 2048) {
                return 0;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return 0;
            // The texture is created on the current context, the helper thread's, and keeps the
            // decoded image after upload, which is why the bitmap can be recycled.
            auxiliaryTexture = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, auxiliaryTexture);
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR
            );
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR
            );
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE
            );
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE
            );
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            return auxiliaryTexture;
        }

        /**
         * The OES variant adds the external-image extension and a samplerExternalOES source;
         * everything after that is shared. Beauty mixes a centre-weighted 4-neighbour blur inside
         * an ellipse whose radii are 0.58 of the face size, fading between normalised distances
         * 0.58 and 1.0. Face coordinates use the flipped v. Vintage applies a sepia matrix at 0.72
         * of the amount. LUT maps blue*63 onto an 8x8 grid of tiles: blue 0.5 gives 31.5, so tile
         * 31 (row 3, col 7) and tile 32 (row 4, col 0) are mixed half and half. Output alpha is
         * the source alpha.
         */
        private static String fragmentShader(boolean oes) {
            return (oes
                    ? "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES source_tex;\n"
                    : "precision mediump float;\nuniform sampler2D source_tex;\n")
                    + "uniform sampler2D aux_tex;\nuniform int effect_kind;\nuniform float effect_amount;\nuniform vec2 texel;\nuniform vec4 face_rect;\nuniform vec4 anchor_rect;\nuniform float has_face;\nuniform float sticker_scale;\nvarying vec2 tc;\nvec4 src(vec2 uv){ return texture2D(source_tex,uv); }\nvec3 lookupColor(vec3 color){\n float blue=color.b*63.0; vec2 q1; q1.y=floor(floor(blue)/8.0); q1.x=floor(blue)-q1.y*8.0;\n vec2 q2; q2.y=floor(ceil(blue)/8.0); q2.x=ceil(blue)-q2.y*8.0;\n vec2 p1=q1*0.125+vec2(0.5/512.0)+color.rg*(0.125-1.0/512.0);\n vec2 p2=q2*0.125+vec2(0.5/512.0)+color.rg*(0.125-1.0/512.0);\n return mix(texture2D(aux_tex,p1).rgb,texture2D(aux_tex,p2).rgb,fract(blue)); }\nvoid main(){\n vec4 base=src(tc); vec3 outc=base.rgb;\n if(effect_kind==1){\n   vec3 blur=(src(tc+vec2(texel.x,0.0)).rgb+src(tc-vec2(texel.x,0.0)).rgb+src(tc+vec2(0.0,texel.y)).rgb+src(tc-vec2(0.0,texel.y)).rgb+base.rgb*4.0)/8.0;\n   vec2 fc=vec2(tc.x,1.0-tc.y); vec2 center=(face_rect.xy+face_rect.zw)*0.5; vec2 radius=max((face_rect.zw-face_rect.xy)*0.58,vec2(0.01));\n   float mask=has_face>0.5?1.0-smoothstep(0.58,1.0,length((fc-center)/radius)):0.48;\n   vec3 soft=mix(base.rgb,blur,0.36)+vec3(0.025); outc=mix(base.rgb,soft,mask*effect_amount);\n } else if(effect_kind==2){ outc=mix(base.rgb,clamp((base.rgb-0.5)*1.045+0.57,0.0,1.0),effect_amount);\n } else if(effect_kind==3){ outc=mix(base.rgb,base.rgb*vec3(1.07,1.01,0.94),effect_amount);\n } else if(effect_kind==4){ outc=mix(base.rgb,base.rgb*vec3(0.95,1.01,1.08),effect_amount);\n } else if(effect_kind==5){ float y=dot(base.rgb,vec3(0.299,0.587,0.114)); outc=mix(base.rgb,vec3(y),effect_amount);\n } else if(effect_kind==6){ vec3 sep=vec3(dot(base.rgb,vec3(0.393,0.769,0.189)),dot(base.rgb,vec3(0.349,0.686,0.168)),dot(base.rgb,vec3(0.272,0.534,0.131))); outc=mix(base.rgb,clamp(sep,0.0,1.0),effect_amount*0.72);\n } else if(effect_kind==7 && has_face>0.5){\n   vec2 fc=vec2(tc.x,1.0-tc.y); vec2 center=(anchor_rect.xy+anchor_rect.zw)*0.5; vec2 size=max(anchor_rect.zw-anchor_rect.xy,vec2(0.01))*sticker_scale; vec2 uv=(fc-(center-size*0.5))/size;\n   if(uv.x>=0.0&&uv.x<=1.0&&uv.y>=0.0&&uv.y<=1.0){ vec4 sticker=texture2D(aux_tex,vec2(uv.x,1.0-uv.y)); outc=mix(base.rgb,sticker.rgb,sticker.a*effect_amount); }\n } else if(effect_kind==8){ outc=mix(base.rgb,lookupColor(base.rgb),effect_amount); }\n gl_FragColor=vec4(clamp(outc,0.0,1.0),base.a);\n}\n";
        }

        /**
         * Passes positions straight through and transforms texture coordinates by tex_matrix.
         */
        private static final String VERTEX_SHADER = "attribute vec4 in_pos;\nattribute vec2 in_tc;\nuniform mat4 tex_matrix;\nvarying vec2 tc;\nvoid main(){ gl_Position=in_pos; tc=(tex_matrix*vec4(in_tc,0.0,1.0)).xy; }\n";
    }

    /**
     * Allocates a fresh I420 output. If a RuntimeException occurs, the output is freed and the
     * original frame is returned; the I420 copy of the source is released in every case.
     */
    private static VideoFrame processI420(VideoFrame frame, Effect effect, float intensity) {
        if (effect == Effect.STICKER || effect == Effect.LUT) return frame;
        VideoFrame.I420Buffer source = frame.getBuffer().toI420();
        if (source == null) return frame;
        JavaI420Buffer output = JavaI420Buffer.allocate(source.getWidth(), source.getHeight());
        try {
            processLuma(source, output, effect, intensity);
            processChroma(source, output, effect, intensity);
            return new VideoFrame(output, frame.getRotation(), frame.getTimestampNs());
        } catch (RuntimeException ignored) {
            output.release();
            return frame;
        } finally {
            source.release();
        }
    }

    /**
     * Source and output strides can differ, so each plane's row offset is computed separately.
     * Neighbour reads clamp at the borders, repeating the edge pixels.
     */
    private static void processLuma(
            VideoFrame.I420Buffer source,
            JavaI420Buffer output,
            Effect effect,
            float intensity
    ) {
        int width = source.getWidth();
        int height = source.getHeight();
        ByteBuffer sourceY = source.getDataY();
        ByteBuffer outputY = output.getDataY();
        for (int y = 0; y < height; y++) {
            int sourceRow = y * source.getStrideY();
            int outputRow = y * output.getStrideY();
            for (int x = 0; x < width; x++) {
                int sourceValue = sourceY.get(sourceRow + x) & 0xff;
                int processed = sourceValue;
                switch (effect) {
                    case BEAUTY: {
                        int neighbors = (sourceY.get(sourceRow + Math.max(0, x - 1)) & 0xff)
                                + (sourceY.get(sourceRow + Math.min(width - 1, x + 1)) & 0xff)
                                + (sourceY.get(Math.max(0, y - 1) * source.getStrideY() + x) & 0xff)
                                + (sourceY.get(Math.min(height - 1, y + 1) * source.getStrideY() + x) & 0xff);
                        // Worked example: centre 100 with all four neighbours 100 gives neighbors
                        // 400, smooth = (700 + 800/8)/8 = 100, and processed = 100 + 155*5/100 =
                        // 107. At intensity 0.62 the blend rounds 104.34 to 104.
                        int smooth = (sourceValue * 7 + (sourceValue * 4 + neighbors) / 8) / 8;
                        processed = smooth + ((255 - smooth) * 5 / 100);
                        break;
                    }
                    case BRIGHT:
                        // Contrast is raised to 105% around 128, then 15 is added: 200 becomes 128
                        // + 75 + 15 = 218, while 255 becomes 276 and is clamped to 255.
                        processed = 128 + ((sourceValue - 128) * 105 / 100) + 15;
                        break;
                    case MONO:
                        // Contrast is raised to 112% with integer division truncating toward zero:
                        // 50 gives -8736/100 = -87, so 41.
                        processed = 128 + ((sourceValue - 128) * 112 / 100);
                        break;
                    case VINTAGE:
                        processed = 128 + ((sourceValue - 128) * 94 / 100) + 8;
                        break;
                    // WARM and COOL leave luma as it is, so their blend returns the source value.
                    default:
                        break;
                }
                // Linear mix: intensity 0 keeps the source, 1 applies the full effect, and clamp
                // keeps the result inside a byte.
                int blended = Math.round(sourceValue + (processed - sourceValue) * intensity);
                outputY.put(outputRow + x, (byte) clamp(blended));
            }
        }
    }

    private static void processChroma(
            VideoFrame.I420Buffer source,
            JavaI420Buffer output,
            Effect effect,
            float intensity
    ) {
        // Chroma planes are half size rounded up, so 641x481 luma gives 321x241 chroma.
        int sourceWidth = (source.getWidth() + 1) / 2;
        int sourceHeight = (source.getHeight() + 1) / 2;
        for (int y = 0; y < sourceHeight; y++) {
            for (int x = 0; x < sourceWidth; x++) {
                int u = source.getDataU().get(y * source.getStrideU() + x) & 0xff;
                int v = source.getDataV().get(y * source.getStrideV() + x) & 0xff;
                int targetU = u;
                int targetV = v;
                switch (effect) {
                    case BEAUTY:
                        // Scales colour distance from neutral 128 to 94%, a slight desaturation;
                        // BRIGHT below raises it to 103%.
                        targetU = 128 + ((u - 128) * 94 / 100);
                        targetV = 128 + ((v - 128) * 94 / 100);
                        break;
                    case BRIGHT:
                        targetU = 128 + ((u - 128) * 103 / 100);
                        targetV = 128 + ((v - 128) * 103 / 100);
                        break;
                    case WARM:
                        // U is the blue difference and V the red difference, so WARM lowers blue
                        // and raises red, and COOL does the opposite.
                        targetU = u - 5;
                        targetV = v + 10;
                        break;
                    case COOL:
                        targetU = u + 10;
                        targetV = v - 5;
                        break;
                    case MONO:
                        // 128 is neutral chroma; at full intensity this plus the luma contrast
                        // gives greyscale.
                        targetU = 128;
                        targetV = 128;
                        break;
                    case VINTAGE:
                        // Pulls U toward 118 and V toward 148, the points where (3u+236)/5 = u and
                        // (3v+296)/5 = v; for example u = 128 gives 124.
                        targetU = (u * 3 + 236) / 5;
                        targetV = (v * 3 + 296) / 5;
                        break;
                    default:
                        break;
                }
                int blendedU = Math.round(u + (targetU - u) * intensity);
                int blendedV = Math.round(v + (targetV - v) * intensity);
                output.getDataU().put(y * output.getStrideU() + x, (byte) clamp(blendedU));
                output.getDataV().put(y * output.getStrideV() + x, (byte) clamp(blendedV));
            }
        }
    }

    private static String normalizeFilePath(String path) {
        if (path == null) return "";
        String trimmed = path.trim();
        return trimmed.startsWith("file://") ? trimmed.substring(7) : trimmed;
    }

    private static int clamp(int value) {
        // Clamping happens before the byte cast, otherwise 276 would wrap to a small value.
        return Math.max(0, Math.min(255, value));
    }

}
