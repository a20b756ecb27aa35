/*
 * Builds an animated WebP file in memory from Bitmaps. addFrame queues frames and grows the canvas
 * to the largest bitmap; build writes the RIFF, VP8X and ANIM headers, compresses each queued
 * bitmap to a single-image WebP, parses it into chunks, copies all but VP8X and ICCP into an ANMF
 * chunk, and then patches the RIFF size. All output goes through one shared WebPWriter, and
 * byteStream is reused as scratch for each frame's compressed bytes.
 */
package com.jaltetix.photo.editor.gif;

import android.graphics.Bitmap;
import android.os.Build;

import com.github.penfeizhou.animation.webp.decode.BaseChunk;
import com.github.penfeizhou.animation.webp.decode.ICCPChunk;
import com.github.penfeizhou.animation.webp.decode.VP8XChunk;
import com.github.penfeizhou.animation.webp.decode.WebPParser;

import com.jaltetix.photo.editor.image.WebpEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import com.github.penfeizhou.animation.io.ByteBufferReader;
import com.github.penfeizhou.animation.webp.io.WebPReader;
import com.github.penfeizhou.animation.webp.io.WebPWriter;

/**
 * 用于生成webp动画数据，
 * 具体包括：
 * <p>
 * 1：提供帧数据的作为一个队列，里面包含图片和偏移量
 * <p>
 * 2.编码图片数据
 * <p>
 * 3.写入帧头信息（ANMF）帧内容（图片）作为数据部分。
 * <p>
 * 4.重复第2到第3步编码每个帧。
 * <p>
 * 5.设置webp头信息：RIFF ---->WebP文件头部标识---->VP8X:表示包含扩展头信息的头部标识
 * <p>
 * 6.设置动画信息，ANIM：表示为包含动画信息的头部标识。
 * <p>
 * 7.构建完整的webp动画数据
 */
public class WebpAnimEncoder {
    private WebPWriter chunkWriter = new WebPWriter();

    private List<FrameData> frames = new ArrayList<>();

    private int quality = 80;

    /**
     * Width of the largest bitmap added unless setCanvasSize set it; written 1-based in VP8X.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int backgroundColor;
    private int loopCount;
    private ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

    /**
     * Appends one ANMF chunk to chunkWriter and returns its payload size.
     */
    private int encodeFrame(FrameData frameData) throws IOException {
        byteStream.reset();

        // 编码为WebP数据
        try {
            // API 24 and 25 go through WebpEncoder.encode; other versions use Bitmap.compress.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                byteStream.write(WebpEncoder.encode(frameData.bitmap, quality));
            } else {
                frameData.bitmap.compress(Bitmap.CompressFormat.WEBP, quality, byteStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        // 解析单帧WebP数据
        ByteBuffer frameBuffer = ByteBuffer.wrap(byteStream.toByteArray(), 0, byteStream.size());
        WebPReader frameReader = new WebPReader(new ByteBufferReader(frameBuffer));

        try {
            List<BaseChunk> frameChunks = WebPParser.parse(frameReader);
            // 16 bytes of ANMF fields: five 24-bit values for x, y, width, height and duration,
            // plus a flags byte.
            int dataSize = 16;
            int frameWidth = frameData.bitmap.getWidth();
            int frameHeight = frameData.bitmap.getHeight();
            // 遍历解析后的块，计算ANMF数据大小
            for (BaseChunk chunk : frameChunks) {
                if (chunk instanceof VP8XChunk) {
                    // A VP8X chunk in the compressed output supplies the frame size in place of
                    // the bitmap's.
                    frameWidth = ((VP8XChunk) chunk).canvasWidth;
                    frameHeight = ((VP8XChunk) chunk).canvasHeight;
                } else if (chunk instanceof ICCPChunk) {
                    continue; // 跳过该类块
                } else {
                    // 累加块大小（含8字节块头，按2字节对齐）
                    dataSize += 8 + chunk.payloadSize;
                    // Padding the running total keeps each chunk even because every other addend
                    // is even: 16 + 8 + 101 = 125 becomes 126.
                    dataSize += dataSize & 1;
                }
            }

            // 设置ANMF帧头
            chunkWriter.putUInt32(BaseChunk.fourCCToInt("ANMF")); // 帧四字码
            chunkWriter.putUInt32(dataSize); // 帧数据大小
            // Offsets are stored halved, so an odd x or y rounds down.
            chunkWriter.putUInt24(frameData.x / 2); // X坐标（以2为单位）
            chunkWriter.putUInt24(frameData.y / 2); // Y坐标（以2为单位）
            chunkWriter.put1Based(frameWidth); // 帧宽度（以像素为单位）
            chunkWriter.put1Based(frameHeight); // 帧高度（以像素为单位）
            chunkWriter.putUInt24(frameData.duration); // 持续时间（以毫秒为单位）
            // addFrame sets disposeToBackground false and blendWithCanvas true, so the flag byte
            // written is 1.
            chunkWriter.putByte(
                    (byte) ((frameData.disposeToBackground ? 2 : 0) |
                            (frameData.blendWithCanvas ? 1 : 0))
            ); //标志位（7-2位保留，1位混合方式，0位处置方式）

            // 复制有效块数据
            for (BaseChunk chunk : frameChunks) {
                if (chunk instanceof VP8XChunk ||
                        chunk instanceof ICCPChunk) {
                    continue;
                }
                writeChunk(chunkWriter, frameReader, chunk);
            }

            return dataSize;

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies one chunk from the parsed single-frame file: header first, then the payload is read
     * into the array from writer.toByteArray at the writer's position and skip moves past it. An
     * odd payload gets a zero pad byte, matching the size counted in encodeFrame.
     */
    private void writeChunk(WebPWriter writer, WebPReader reader, BaseChunk chunk) throws IOException {
        // 写入块头
        writer.putUInt32(chunk.chunkFourCC);
        writer.putUInt32(chunk.payloadSize);

        // 复制块数据
        reader.reset();
        reader.skip(chunk.offset + 8); // 跳过块头
        byte[] chunkData = writer.toByteArray();
        reader.read(chunkData, writer.position(), chunk.payloadSize);
        writer.skip(chunk.payloadSize);

        // 处理对齐
        if ((chunk.payloadSize & 1) == 1) {
            writer.putByte((byte) 0);
        }
    }

    /**
     * The frame is placed at (x, y) for duration ms; the canvas only grows here.
     */
    public WebpAnimEncoder addFrame(Bitmap bitmap, int x, int y, int duration) {
        FrameData frame = new FrameData();
        frame.bitmap = bitmap;
        frame.x = x;
        frame.y = y;
        frame.duration = duration;
        frame.disposeToBackground = false;
        frame.blendWithCanvas = true;

        frames.add(frame);
        canvasWidth = Math.max(canvasWidth, bitmap.getWidth());
        canvasHeight = Math.max(canvasHeight, bitmap.getHeight());
        return this;
    }

    /**
     * Run after all frames are added; each call writes the whole file again from the start.
     */
    public byte[] build() throws IOException {
        // 初始化写入器
        chunkWriter.reset(25000000);

        // 写入RIFF头
        chunkWriter.putFourCC("RIFF");
        chunkWriter.putUInt32(4);  // 文件大小占位，稍后回填
        chunkWriter.putFourCC("WEBP");

        // 写入VP8X头
        chunkWriter.putFourCC("VP8X");
        chunkWriter.putUInt32(10);  // VP8X块固定10字节
        // 0x12 sets the alpha and animation flag bits.
        chunkWriter.putByte((byte) 0x12);  // 标志：动画和透明度
        chunkWriter.putUInt24(0);  // 保留字段
        chunkWriter.put1Based(canvasWidth);       // 画布宽度
        chunkWriter.put1Based(canvasHeight);      // 画布高度

        // 写入动画头
        chunkWriter.putFourCC("ANIM");
        chunkWriter.putUInt32(6);  // ANIM块大小
        chunkWriter.putUInt32(backgroundColor); // 背景颜色ARGB
        chunkWriter.putUInt16(loopCount);     // 循环次数


        // 编码每一帧
        for (FrameData frame : frames) {
            encodeFrame(frame);
        }

        byte[] data = chunkWriter.toByteArray();
        // 更新文件总大小（此时已知数据长度）
        int fileSize = chunkWriter.position() - 8;
        data[4] = (byte) (fileSize & 0xFF);
        data[5] = (byte) ((fileSize >> 8) & 0xFF);
        data[6] = (byte) ((fileSize >> 16) & 0xFF);
        data[7] = (byte) ((fileSize >> 24) & 0xFF);

        // 1. 创建精确大小的缓冲区
        ByteBuffer buffer = ByteBuffer.allocate(chunkWriter.position());

        // 2. 只复制有效数据（避免拷贝未使用的尾部空间）
        buffer.put(data, 0, chunkWriter.position());
        return buffer.array();
    }


    /**
     * Written as a 16-bit value in ANIM; 0 unless set here.
     */
    public WebpAnimEncoder setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        return this;
    }

    public WebpAnimEncoder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    static class FrameData {
        Bitmap bitmap;
        int x, y;
        int duration;
        boolean disposeToBackground;
        boolean blendWithCanvas;
    }

    /**
     * 随机移除帧（每次移除1帧）
     *
     * @param count 要移除的帧数
     */
    public void removeRandomFrames(int count) {
        // The index is drawn from 1 to size − 1, so the first frame stays; with 5 frames,
        // nextInt(4) + 1 gives 1 to 4. Once one frame remains, the remaining iterations do
        // nothing.
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            if (frames == null || frames.size() <= 1) {
                continue;
            }
            // 随机选择要移除的帧索引（不包含第一帧）
            int randomIndex = random.nextInt(frames.size() - 1) + 1;
            frames.remove(randomIndex);
        }
    }

    /**
     * 移除最后几帧
     *
     * @param count 要移除的帧数
     */
    public void removeLastFrames(int count) {
        for (int i = 0; i < count; i++) {
            if (frames == null || frames.size() <= 1) {
                continue;
            }
            // Stops removing once a single frame is left.
            frames.remove(frames.size() - 1);
        }
    }

    /**
     * 设置画布大小
     *
     * @param canvasWidth  画布宽度
     * @param canvasHeight 画布高度
     */
    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        // A later addFrame can still raise either side to fit a bigger bitmap.
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }
}
