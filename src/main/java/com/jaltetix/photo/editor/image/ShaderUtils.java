/*
 * Compiles and links OpenGL ES 2.0 shader programs and reads shader source text from assets.
 * createProgram compiles both stages through compileShader, links them and releases the shader
 * objects. Any failure returns 0 instead of throwing, and no info log is read. loadAssetText
 * passes an asset stream to readStream and yields null when the asset can't be opened or read. The
 * GL calls need a current GL context on the calling thread.
 */
package com.jaltetix.photo.editor.image;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {
    public ShaderUtils() {
    }

    /**
     * Any value other than GL_NO_ERROR throws. Only one pending error flag is read per call.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if(error != GLES20.GL_NO_ERROR) {
            throw new IllegalStateException(op + ": glError " + error);
        }
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        // Null or empty source returns 0 before any GL object is created.
        if(!TextUtils.isEmpty(vertexSource) && !TextUtils.isEmpty(fragmentSource)) {
            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            if(vertexShader == 0) {
                return 0;
            } else {
                int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
                if(fragmentShader == 0) {
                    // The compiled vertex shader is released here because no program will own it.
                    GLES20.glDeleteShader(vertexShader);
                    return 0;
                } else {
                    int program = GLES20.glCreateProgram();
                    if(program != 0) {
                        GLES20.glAttachShader(program, vertexShader);
                        GLES20.glAttachShader(program, fragmentShader);
                        GLES20.glLinkProgram(program);
                        int[] linkStatus = new int[1];
                        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                        // A failed link deletes the program, and 0 is returned while the shaders
                        // are still released below.
                        if(linkStatus[0] != GLES20.GL_TRUE) {
                            GLES20.glDeleteProgram(program);
                            program = 0;
                        }
                    }

                    // Only flagged for deletion while attached: they are freed with the program.
                    GLES20.glDeleteShader(vertexShader);
                    GLES20.glDeleteShader(fragmentShader);
                    return program;
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * Lines are rejoined with "\n", so CRLF endings become LF and the last line always ends with a
     * newline; a read error gives null.
     */
    private static String readStream(InputStream is) {
        if(is == null) {
            return null;
        } else {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder body = new StringBuilder();

                String nextLine;
                while((nextLine = reader.readLine()) != null) {
                    body.append(nextLine);
                    body.append("\n");
                }

                reader.close();
                return body.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if(shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A failed compile deletes the shader and returns 0, the same value as a failed
            // glCreateShader.
            if(compiled[0] == 0) {
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        return shader;
    }

    /**
     * If opening fails, inputStream stays null and readStream turns that into a null result.
     */
    public static String loadAssetText(Context context, String filePath) {
        InputStream inputStream = null;

        try {
            inputStream = context.getResources().getAssets().open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return readStream(inputStream);
    }
}
