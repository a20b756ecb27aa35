/*
 * Reads a GIF file frame by frame into whole-canvas int pixel arrays. readHeader must run first:
 * it opens the file, reads the screen size and global palette, records where frame data begins and
 * allocates the canvas. Each nextFrame call walks blocks until an image descriptor, LZW-decodes
 * that image into palette colours with transparent pixels as 0, and composites it onto the shared
 * canvas according to its disposal mode. At the trailer the file is reopened and skipped back to
 * the first block, so playback repeats until a non-zero loop count is used up. The returned array
 * is an internal buffer that later calls overwrite.
 */
package com.jaltetix.photo.editor.gif;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GifDecoder {
    /**
     * 数据块缓冲区
     */
    private final byte[] blockBuffer;
    /**
     * 当前帧解码后的像素
     */
    private int[] pixels;
    /**
     * Replaced by openStream each time the file is read from the start; null after close.
     */
    private InputStream inputStream;
    /**
     * Counts completed passes through the file, not frames: nextFrame raises it at each trailer
     * and compares it with loopCount.
     */
    private int currentFrameIndex;
    /**
     * 处置方式非0时使用的帧副本
     */
    private int[] savedFrameBuffer;
    /**
     * 画布像素缓冲
     */
    private int[] frameBuffer;
    /**
     * Milliseconds from the latest graphic control block; it is not cleared after a frame, so
     * getDelay reports the value that applied to the last frame read.
     */
    private int delayMs;
    /**
     * 1 after readHeader, replaced by a NETSCAPE extension; 0 means the file repeats without end.
     */
    private int loopCount;
    /**
     * Frames decoded since the last restart; still 0 at a trailer means the file holds no image.
     */
    private int frameCount;
    private final File file;

    private int width;
    private int height;
    private boolean hasGlobalColorTable;
    private int frameLeft;
    private int frameTop;
    private int frameWidth;
    private int frameHeight;
    private boolean hasLocalColorTable;
    private boolean interlaced;
    /**
     * Only 0, 2 or 3 after readGraphicControl, and back to 0 after each frame.
     */
    private int disposalMethod;
    private boolean hasTransparency;
    /**
     * Palette index blanked while the next image is decoded, when hasTransparency is set.
     */
    private int transparentIndex;
    /**
     * 当前帧实际生效的调色板
     */

    private int[] activeColorTable;
    /**
     * 全局使用的调色板
     */

    private final int[] globalColorTable;
    /**
     * 局部使用的调色板
     */
    private final int[] localColorTableBuffer;
    /**
     * Raw RGB bytes for up to 256 colours, unpacked by readColorTable.
     */
    private final byte[] colorBuffer;
    /**
     * Cleared at the trailer, which ends nextFrame's block loop.
     */
    private boolean hasFrames;

    /**
     * Byte position of the first block after the header and global palette, skipped to when the
     * file is reopened.
     */
    private long dataOffset;


    // 仅用于解码Lzw
    /**
     * 每个编码对应字符串在像素表中的起始位置
     */
    private final int[] prefixCodes;
    /**
     * 每个编码对应字符串的长度
     */
    private final int[] stringLengths;
    /**
     * 缓存，存储初始全部为 1 的字符串的长度
     */
    private final int[] initialLengths;

    // 预先生成的异常对象，用于表示“文件结束”或“格式错误”
    private final IOException eofException;
    /**
     * These instances are built once and rethrown, so their stack traces point at the constructor
     * rather than where the failure happened.
     */
    private final IOException formatException;

    /**
     * Only allocates fixed-size tables; readHeader must be called before nextFrame.
     */
    public GifDecoder(File file) {

        // One length byte announces at most 255 data bytes, so this holds any sub-block.
        this.blockBuffer = new byte[256 + 1];

        this.globalColorTable = new int[256];
        this.localColorTableBuffer = new int[256];

        this.colorBuffer = new byte[256 * 3];

        // LZW codes are at most 12 bits wide, so 4096 slots cover every code.
        this.prefixCodes = new int[4096 + 1];
        this.stringLengths = new int[4096 + 1];
        this.initialLengths = new int[4096 + 1];
        // 预先生成的异常对象，用于表示“文件结束”或“格式错误”
        this.eofException = new IOException("Unexpected end of file");
        this.formatException = new IOException("Incorrect file format");
        this.file = file;
    }

    /**
     * Decodes the current image's LZW data straight into palette colours in pixels. Table strings
     * are not kept separately: each code stores only a start and a length inside pixels, because a
     * new entry is the previous string plus the first pixel written after it, which lies
     * contiguously in the output. Codes are read from sub-blocks through a bit buffer.
     */
    private void decodeImageData() throws IOException {
        //像素总数
        long pixelTotal = (long) frameWidth * frameHeight;
        // Width and height are each up to 65535, so their product can exceed the int range.
        if (pixelTotal > Integer.MAX_VALUE) {
            throw formatException;
        }
        int pixelCount = (int) pixelTotal;
        // 初始化像素缓冲
        if (pixels == null || pixels.length < pixelCount) {
            // 如果当前没有像素数组，或当前缓冲区长度小于所需长度，则重新分配
            pixels = new int[pixelCount]; // 分配存储像素的空间
        }

        // 初始化临时变量
        final byte[] block = blockBuffer; // 块缓冲区引用
        final int[] stringStarts = prefixCodes; // 字符串起始位置表
        final int[] lengths = stringLengths; // 字符串长度表
        final int[] targetPixels = pixels; // 像素表

        final int[] colorTable = activeColorTable; // 活动颜色表

        // 获取LZW最小代码长度
        int requestedSize = readByte();
        // Codes top out at 12 bits, and the first code width is one more than this value.
        if (requestedSize >= 12) {
            throw formatException;
        }
        // 根据最小代码长度计算清除代码
        int clearCode = 1 << requestedSize;
        // 计算结束代码
        int endOfImageCode = clearCode + 1;
        // 初始代码长度及对应的掩码
        int initialCodeSize = requestedSize + 1;
        // For a minimum size of 2 this gives clear code 4, end code 5, and 3-bit codes with mask
        // 7.
        int initialCodeMask = (1 << initialCodeSize) - 1;
        // 单个颜色编码的字符串长度都是 1
        System.arraycopy(initialLengths, 0, lengths, 0, clearCode);

        int currentCodeSize = initialCodeSize;
        // 下一个可用的表项
        int nextAvailableCode = endOfImageCode;
        int maximumCode = initialCodeMask;
        int pixelIndex = 0;//已写入的像素数量
        int blockSize = 0; // 当前数据块剩余字节数
        int bits = 0; // 当前位缓冲区中的位数
        int data = 0; // 位缓冲区
        int index = 0; // 当前数据块中的读取位置
        int previousCode = 0; // 上一个编码
        // Start in pixels of the last string emitted; the next table entry begins here.
        int previousStart = 0; // 上一个字符串在像素表中的起始位置

        // 逐个处理编码，直到像素写满或遇到结束码
        while (pixelIndex < pixelCount) {
            // 位数不足时从数据块读入一个字节；读到结束块时用现有的位继续
            if (bits < currentCodeSize) {
                if (blockSize == 0) {
                    // 读取新块并返回块大小
                    blockSize = readBlock();
                    // A length of 0 is the data terminator; index is left as is and decoding goes
                    // on with the bits already buffered.
                    if (blockSize != 0) {
                        index = 0;
                    }
                }
                if (blockSize != 0) {
                    // 新字节放在已有位的上方
                    data |= (block[index] & 0xff) << bits;
                    // Codes are packed least significant bit first, so each new byte goes above
                    // the bits still waiting.
                    bits += 8;
                    index++;
                    blockSize--;
                    // Loop back until one code's worth of bits is buffered.
                    continue;
                }
            }

            // 从位缓冲区中取出最低的currentCodeSize位作为当前编码
            int currentCode = data & maximumCode;
            // maximumCode is always 2^width − 1, so the mask takes exactly one code.
            data >>= currentCodeSize;
            bits -= currentCodeSize;

            // A code not yet in the table is the one the encoder is defining right now; its string
            // is the previous string plus that string's own first pixel.
            boolean inTable = currentCode < nextAvailableCode;
            int nextIndex;
            if (!inTable) {
                // 编码尚未入表：输出上一个字符串，再追加它的首个像素
                int out;
                // Previous codes above clearCode are multi-pixel strings in pixels; lower ones are
                // a single palette colour.
                if (previousCode > clearCode) {
                    int start = stringStarts[previousCode];
                    int length = lengths[previousCode];
                    // The check uses >= to leave room for the extra pixel appended below.
                    if (pixelIndex + length >= targetPixels.length) {
                        throw formatException;
                    }
                    out = pixelIndex;
                    for (int i = 0; i < length; i++) {
                        targetPixels[out++] = targetPixels[start + i];
                    }
                } else {
                    if (previousCode >= colorTable.length || pixelIndex + 1 >= targetPixels.length) {
                        throw formatException;
                    }
                    out = pixelIndex + 1;
                    targetPixels[pixelIndex] = colorTable[previousCode];
                }
                nextIndex = out + 1;
                // Append the first pixel of the copied string to complete the new string.
                targetPixels[out] = targetPixels[pixelIndex];
            } else {
                // For a known code the new entry starts at the previous string, and nextIndex
                // keeps where the current string will be written.
                nextIndex = pixelIndex;
                pixelIndex = previousStart;
            }

            // 新表项：上一个字符串加一个像素，在像素表中连续存放
            if (nextAvailableCode < 4096) {
                // Starting the counter at endOfImageCode makes the first code after the start or a
                // clear fill a throwaway slot there, so real entries begin at clearCode + 2; slots
                // from 4096 on are not stored.
                stringStarts[nextAvailableCode] = pixelIndex;
                lengths[nextAvailableCode] = lengths[previousCode] + 1;
            }
            nextAvailableCode++;
            // Width grows once the next free code no longer fits: reaching 512 with 9-bit codes
            // gives 10 bits and mask 1023; growth stops at 12 bits.
            if (nextAvailableCode > maximumCode && nextAvailableCode < 4096) {
                currentCodeSize++;
                maximumCode |= nextAvailableCode;
            }

            if (inTable) {
                if (currentCode == clearCode) {
                    // 清除码：重置解码表状态
                    nextAvailableCode = endOfImageCode;
                    previousStart = pixelIndex;
                    currentCodeSize = initialCodeSize;
                    maximumCode = initialCodeMask;
                    // Undo the jump back to previousStart taken above, since a clear code writes
                    // no pixels.
                    pixelIndex = nextIndex;
                } else if (currentCode == endOfImageCode) {
                    // 结束码
                    pixelIndex = nextIndex;
                    break;
                } else if (currentCode > clearCode) {
                    // 复制表中已有的字符串
                    int start = stringStarts[currentCode];
                    int length = lengths[currentCode];
                    // pixels can be longer than this frame, so only the array length bounds the
                    // copy.
                    if (nextIndex + length > targetPixels.length) {
                        throw formatException;
                    }
                    pixelIndex = nextIndex;
                    for (int i = 0; i < length; i++) {
                        targetPixels[pixelIndex++] = targetPixels[start + i];
                    }
                    // Remember where this string starts so the next entry extends it.
                    previousStart = nextIndex;
                } else {
                    // 单个颜色
                    if (currentCode >= colorTable.length || nextIndex >= targetPixels.length) {
                        throw formatException;
                    }
                    targetPixels[nextIndex] = colorTable[currentCode];
                    pixelIndex = nextIndex + 1;
                    previousStart = nextIndex;
                }
            } else {
                // The string just built for the new code starts at the old pixelIndex; output
                // continues after it.
                previousStart = pixelIndex;
                pixelIndex = nextIndex;
            }
            previousCode = currentCode;
        }
        // Compositing skips 0 pixels, so a frame whose data ends early shows the canvas through
        // the rest.
        for (int i = pixelIndex; i < pixelCount; i++) {
            pixels[i] = 0;
        }
    }

    /**
     * 根据当前解码的像素合成一帧图像
     *
     * @return 生成的图像
     */

    private int[] produceFrame() {
        // Disposal 0 draws into the canvas itself; modes 2 and 3 draw into a copy, so frameBuffer
        // keeps its earlier contents, or for mode 2 the cleared frame area, for the next frame.
        final int[] dest;
        if (disposalMethod == 0) {
            // 处置方式为0时直接使用当前帧缓冲
            dest = frameBuffer;
        } else {
            // 否则使用备份缓冲区来绘制完整的帧
            if (savedFrameBuffer == null || savedFrameBuffer.length != frameBuffer.length) {
                // 分配备份缓冲区
                savedFrameBuffer = new int[frameBuffer.length];
            }
            dest = savedFrameBuffer;
            // 将当前帧缓冲区中的像素复制到备份缓冲区
            System.arraycopy(frameBuffer, 0, savedFrameBuffer, 0, frameBuffer.length);
        }
        // Mode 2 must go through composeFrame, the only path that clears the frame area in
        // frameBuffer.
        if (!interlaced && disposalMethod != 2
                && frameLeft == 0 && frameTop == 0
                && frameWidth == width && frameHeight == height) {
            // 帧覆盖整个画布且无交错时直接叠加
            overlayFrame(dest);
        } else {
            // 按行合成
            composeFrame(dest);
        }
        return dest;
    }

    /**
     * 将源缓冲区的内容叠加到目标缓冲区上（快速路径）。
     *
     * @param dest
     */
    private void overlayFrame(int[] dest) {
        int[] src = pixels;
        // Indexing src by canvas position works only because this path requires the frame to match
        // the canvas exactly; 0 pixels leave the canvas unchanged.
        for (int i = 0; i < dest.length; ++i) {
            int pixel = src[i];
            // 如果像素非零（即不透明），则覆盖目标位置
            if (pixel != 0) {
                dest[i] = pixel;
            }
        }
    }

    /**
     * 按行合成帧，处理交错数据和帧在画布中的偏移。
     *
     * @param dest
     */
    private void composeFrame(int[] dest) {
        final int[] src = pixels;
        // 遍历图像的所有行
        int srcIndex = 0, interlacedRow = 0, frameRow = 0, pass = 1, rowStep = 8;
        // srcIndex walks source rows in stored order while y places each row on the canvas;
        // interlaced rows arrive in four passes starting at rows 0, 4, 2 and 1 with steps 8, 8, 4
        // and 2.
        for (int row = 0; row < frameHeight; row++) {
            int y;// 行在画布中的位置
            if (interlaced) {
                // 如果图像是交错的，需要按照交错顺序进行处理
                if (interlacedRow >= frameHeight) {
                    //如果目标行超出了帧的范围
                    pass++;//进入下一遍交错
                    switch (pass) {
                        case 2 -> {
                            // Pass 2 keeps the step of 8 from pass 1.
                            interlacedRow = 4;
                        }
                        case 3 -> {
                            interlacedRow = 2;
                            rowStep = 4;
                        }
                        case 4 -> {
                            interlacedRow = 1;
                            rowStep = 2;
                        }
                        default -> {
                        }
                    }
                }
                // 更新目标位置
                y = interlacedRow + frameTop;
                interlacedRow += rowStep;
            } else {
                // 如果图像不是交错的，按顺序处理每一行
                y = frameRow + frameTop;
                frameRow++;
            }
            // 检查目标行是否在总画布范围内
            if (y < height) {
                int k = y * width;
                // 计算目标行的起止位置
                int dx = k + frameLeft;
                int dlim = dx + frameWidth;
                // 确保不超过画布边界
                if (k + width < dlim) {
                    // Clip at the right edge: with width 40, frameLeft 10 and frameWidth 50, only
                    // 30 pixels are drawn and the rest of the source row is dropped.
                    dlim = k + width;
                }
                // Each source row starts at srcIndex × frameWidth, whatever was clipped from the
                // row before.
                int sx = srcIndex * frameWidth;
                // 遍历源行的每个像素
                while (dx < dlim) {
                    int pixel = src[sx++];
                    // 如果像素值不为0（即不是透明像素）
                    if (pixel != 0) {
                        // 将像素值复制到目标位置
                        dest[dx] = pixel;
                    }
                    // 如果当前处置方式为2（恢复为背景），清空帧缓冲区中的相应像素
                    if (disposalMethod == 2) {
                        // With disposal 2 the drawing goes to the copy, and this clears the
                        // frame's area in the canvas so the next frame starts from transparent
                        // there.
                        frameBuffer[dx] = 0;
                    }
                    dx++;
                }
            }
            // Rows below the canvas are not drawn but still use up a source row.
            srcIndex++;
        }
    }

    /**
     * End of stream becomes the shared eofException instead of -1.
     */
    private int readByte() throws IOException {
        int value = inputStream.read();
        if (value == -1) {
            throw eofException;
        } else {
            return value;
        }
    }

    /**
     * Reads one length-prefixed sub-block into blockBuffer and returns its length, with 0 meaning
     * the block terminator; read may return fewer bytes than asked, so it loops until the
     * announced count is in.
     */
    private int readBlock() throws IOException {
        // 读取块的大小（以字节为单位）
        int i = 0, n, blockSize = inputStream.read();
        if (blockSize == -1) {
            throw eofException;
        }
        while (i < blockSize) {
            // 从输入流中读取数据到缓冲区中，最多读取（blockSize - i）个字节
            if ((n = inputStream.read(blockBuffer, i, blockSize - i)) == -1) {
                throw eofException;
            }
            i += n;
        }
        return blockSize;
    }

    /**
     * Unpacks ncolors RGB triples taken by a single read call; a short read is reported as a
     * format error.
     */
    private void readColorTable(int[] colorTable, int ncolors) throws IOException {
        // 计算颜色表占用的字节数，每个颜色占3个字节（RGB）
        int colorByteCount = ncolors * 3;
        // 从输入流中读取颜色表数据
        if (inputStream.read(colorBuffer, 0, colorByteCount) < colorByteCount) {
            // 如果读取的字节数小于颜色表占用的字节数，则抛出格式异常
            throw formatException;
        }
        // 索引颜色表数据缓冲区的偏移量
        int baseRgb = 0;
        for (int i = 0; i < ncolors; ++i) {
            int r = colorBuffer[baseRgb++] & 0xFF; // 红色
            int g = colorBuffer[baseRgb++] & 0xFF; // 绿色
            // Red lands in the lowest byte and alpha 0xFF in the highest.
            int b = colorBuffer[baseRgb++] & 0xFF; // 蓝色
            // 按 0xFF000000 | B | G | R（ABGR）存储在颜色表中
            colorTable[i] = 0xFF000000 | (b << 16) | (g << 8) | r;
        }
    }

    /**
     * Dispatches on the label after the 0x21 marker; only graphic control and NETSCAPE2.0
     * application blocks are interpreted, the others are skipped to their terminator.
     */
    private void readExtension() throws IOException {
        int extensionType;
        extensionType = readByte();
        switch (extensionType) {
            case 0x01: // Extension: plain text block
                skipBlocks();
                break;
            case 0xF9: // Extension: graphic control block
                readGraphicControl();
                break;
            case 0xFE: // Extension: comment block
                skipBlocks();
                break;
            case 0xFF: // Extension: application block
                // The first sub-block holds the 11-byte application identifier and authentication
                // code.
                readBlock();
                String app = "";
                for (int i = 0; i < 11; i++) {
                    app += (char) blockBuffer[i]; // NETSCAPE2.0
                }
                if (app.equals("NETSCAPE2.0")) {
                    readNetscapeExtension();
                } else {
                    skipBlocks(); // don't care
                }
                break;
            default: // uninteresting extension block
                skipBlocks();
        }
    }

    /**
     * Sets the disposal, transparency and delay state used by the next image descriptor.
     */
    private void readGraphicControl() throws IOException {
        // 读取块大小
        readByte();
        int packed = readByte();    //读取标志字节
        // 处置方式
        disposalMethod = (packed & 0x1c) >> 2;
        // Anything other than 2 or 3 is handled as 0, drawing straight onto the canvas.
        if (disposalMethod != 2 && disposalMethod != 3) {
            disposalMethod = 0;
        }
        // 透明色标志
        hasTransparency = (packed & 1) != 0;
        // 读取延迟时间
        delayMs = readShort() * 10;
        // The delay comes in hundredths of a second: 5 gives 50 ms, while 1 (10 ms) or 0 is raised
        // to 100 ms.
        if (delayMs < 20) {
            delayMs = 100;
        }
        // 读取透明色索引
        transparentIndex = readByte();
        // 读取终止符
        readByte();
    }

    /**
     * Reads an image descriptor, its local palette if present and its pixel data, then composites
     * the frame onto the canvas.
     */
    private int[] readImageFrame() throws IOException {
        // 读取图像描述符的各个字段
        frameLeft = readShort(); // (sub)image position & size
        frameTop = readShort(); // (sub)image position & size
        frameWidth = readShort(); // (sub)image position & size
        frameHeight = readShort(); // (sub)image position & size

        // The low three flag bits give the palette size as 2 << n, so n = 7 means 256 colours.
        int packed = readByte();    //读取标志字节
        // 检查是否存在局部颜色表
        hasLocalColorTable = (packed & 0x80) != 0;
        // 颜色表大小
        int colorTableSize = 2 << (packed & 7);
        // 检查是否使用交错显示方式
        interlaced = (packed & 0x40) != 0;
        if (hasLocalColorTable) {
            readColorTable(localColorTableBuffer, colorTableSize);
            activeColorTable = localColorTableBuffer;
        } else {
            if (hasGlobalColorTable) {
                activeColorTable = globalColorTable;
            } else {
                // With neither a local nor a global palette there is nothing to map indices to.
                throw formatException;
            }
        }
        if (hasTransparency) {
            // Blanking the transparent entry turns those pixels into 0, which compositing skips;
            // the real colour is put back for later frames that share the palette.
            int save = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0;
            decodeImageData();
            activeColorTable[transparentIndex] = save;
        } else {
            decodeImageData();
        }
        // Consumes any sub-blocks left after the end code, up to the terminator, so the next read
        // starts at a block marker.
        skipBlocks();
        int[] frame = produceFrame();
        // A graphic control block applies only to the image after it; the delay stays for getDelay.
        disposalMethod = 0;
        hasTransparency = false;
        frameCount++;
        return frame;
    }

    /**
     * A sub-block with id 1 carries a little-endian 16-bit loop count, so bytes 3 and 0 give 3;
     * other sub-blocks are read and ignored.
     */
    private void readNetscapeExtension() throws IOException {
        while (readBlock() > 0) {
            if (blockBuffer[0] == 1) {
                int b1 = blockBuffer[1] & 0xff;
                int b2 = blockBuffer[2] & 0xff;
                loopCount = (b2 << 8) | b1;
            }
        }
    }

    private int readShort() throws IOException {
        // read 16-bit value, LSB first
        int low = inputStream.read();
        if (low == -1) {
            throw eofException;
        }
        int high = inputStream.read();
        if (high == -1) {
            throw eofException;
        }
        // Bytes 0x2C and 0x01 give 300.
        return low | high << 8;
    }

    public int getDelay() {
        return delayMs;
    }

    public int getHeight() {
        return height;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getCurrentFrameIndex() {
        return currentFrameIndex;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 是否还有可读取的帧（考虑循环次数）
     *
     * @return 还有帧且未达到循环次数时为 true
     */
    public boolean hasFrame() {
        // With loopCount 2 this is true during passes 0 and 1; with 0 it stays true until the
        // trailer.
        return hasFrames && (loopCount == 0 || currentFrameIndex < loopCount);
    }

    /**
     * Returns the next composited frame, or null once the loop count is used up; at the trailer it
     * rewinds and calls itself, bumping currentFrameIndex for each restart.
     */
    public int[] nextFrame() throws IOException {
        // 循环直到读取到文件尾或图像帧处理完毕
        while (hasFrames) {
            switch (readByte()) {
                case 0x2C: // 图像分隔符
                    return readImageFrame();
                case 0x21: // 扩展块
                    readExtension();
                    break;
                case 0x00: // 空块
                    break;
                case 0x3b: // 结束标签
                    hasFrames = false;
                    break;
                default:
                    // 如果遇到未定义符号，抛出格式异常
                    throw formatException;
            }
        }
        if (frameCount == 0) {
            // Without this check, a file with a trailer but no image would restart forever.
            throw new IOException("No GIF frames in file");
        }
        ++currentFrameIndex;
        // With the default loopCount 1, the first trailer raises the index to 1 and null is
        // returned.
        if (loopCount != 0 && currentFrameIndex >= loopCount) {
            //如果达到循环次数，返回null表示无更多帧
            return null;
        }
        resetDecoder();
        // Reopening and skipping to dataOffset rewinds without rereading the header; frameBuffer
        // is already cleared, so the first frame is drawn on an empty canvas.
        openStream();
        // 跳到第一个数据块
        inputStream.skip(dataOffset);
        return nextFrame();
    }

    // 读取GIF文件头和全局颜色表
    public void readHeader() throws IOException {
        // Opens the file and reads the 6-byte signature, logical screen size and global palette;
        // frame reading depends on the canvas and initialLengths set here.
        openStream();
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }
        // Only the first three signature bytes are checked.
        if (!id.startsWith("GIF")) {
            throw formatException;
        }
        // 读取宽度和高度信息
        width = readShort();
        height = readShort();

        int packed = readByte();
        hasGlobalColorTable = (packed & 0x80) != 0; // 全局颜色表标志
        int colorTableSize = 2 << (packed & 7);
        readByte(); // 背景颜色索引 0- 255
        readByte(); // 像素长宽比
        // 6 signature bytes plus 7 screen descriptor bytes; a 256-colour global palette adds 768
        // for 781.
        dataOffset = 13;
        //global color table used? 是否有全局颜色表
        if (hasGlobalColorTable) {
            //读取全局颜色表
            readColorTable(globalColorTable, colorTableSize);
            dataOffset += colorTableSize * 3;
        }

        // 创建一个新的帧缓冲区
        if ((long) width * height > Integer.MAX_VALUE) {
            throw formatException;
        }
        frameBuffer = new int[width * height];
        for (int j = 0; j < initialLengths.length; j++) {
            // Every single-colour code has length 1; decodeImageData copies this prefix for each
            // frame.
            initialLengths[j] = 1;
        }
        // One pass unless a NETSCAPE block says otherwise.
        loopCount = 1;
        currentFrameIndex = 0;
        resetDecoder();
    }

    /**
     * Reads and drops sub-blocks until the zero-length terminator.
     */
    private void skipBlocks() throws IOException {
        while (readBlock() > 0) {
        }
    }

    /**
     * Any earlier stream is closed before the file is opened again from its first byte.
     */
    private void openStream() throws IOException {
        if (inputStream != null) {
            this.inputStream.close();
        }
        // 创建一个新的文件输入流对象，用于读取GIF文件
        this.inputStream = new BufferedInputStream(new FileInputStream(file), 32 * 1024);
    }

    private void resetFrameState() {
        disposalMethod = 0;
        hasTransparency = false;
        delayMs = 100;
        transparentIndex = 0;
    }

    /**
     * Prepares a fresh pass through the file; it needs frameBuffer, so it runs only after
     * readHeader has allocated it.
     */
    private void resetDecoder() {
        hasFrames = true;
        frameCount = 0;
        resetFrameState();
        Arrays.fill(frameBuffer, 0);
    }

    /**
     * Close errors are ignored, and the field is nulled so openStream starts anew.
     */
    public void close() {
        try {
            if (inputStream != null) {
                // 关闭文件输入流
                this.inputStream.close();
            }
        } catch (IOException e) {
        }
        inputStream = null;
    }
}
