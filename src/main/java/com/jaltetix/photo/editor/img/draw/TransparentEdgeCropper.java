/*
 * Crops a bitmap to the smallest box holding any pixel that isn't exactly 0x00000000, then pads
 * it. Rows are scanned from the top and bottom first, and columns are scanned only within that row
 * band, so the column scans depend on top and bottom being set. Scan errors go to App Center, and
 * cropping continues with the edges found so far.
 */
package com.jaltetix.photo.editor.img.draw;

import android.graphics.Bitmap;

import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;

import java.util.Arrays;

public class TransparentEdgeCropper {

    /************************************************************************
    * 裁掉四周完全透明的边缘。调用一次原理上时间复杂度是O(W*H)。
    * *********************************************************************/
    public static Bitmap cropTransparent(Bitmap bitmap) {

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int left, right, top, bottom;
        // A row counts as empty only if every pixel equals 0, so pixels with zero alpha but
        // nonzero color bits still count as content.
        int[] transparentLine = new int[width];
        int[] tempArray = new int[width];
        Arrays.fill(transparentLine, 0x00000000);
        int bufferSize = 0;

        left = 0;
        right = width - 1;
        top = 0;
        bottom = height - 1;

        try {

            /** 获取上边缘 */
            for (int i = 0; i < bottom; i++) {
                // If no row before the last has content, top stays 0.
                bitmap.getPixels(tempArray, 0, width, 0, i, width, 1);
                if (!Arrays.equals(transparentLine, tempArray)) {
                    top = i;
                    break;
                }
            }

            /** 获取下边缘*/
            for (int i = bottom; i > top; i--) {
                bitmap.getPixels(tempArray, 0, width, 0, i, width, 1);
                if (!Arrays.equals(transparentLine, tempArray)) {
                    bottom = i;
                    break;
                }
            }

            // Height of the row band, e.g. top 3 and bottom 10 give 8 pixels per column read.
            bufferSize = bottom - top + 1;
            if (bufferSize + top > height) {
                bufferSize = height - top;
            }
            int[] leftArray = new int[bufferSize];
            int[] rightArray = new int[bufferSize];
            int[] transparentColumn = new int[bufferSize];
            Arrays.fill(transparentColumn, 0x00000000);


            /** 获取左边缘*/
            for (int i = 0; i < right; i++) {
                // A stride of 1 puts one column of bufferSize pixels, starting at row top, into
                // consecutive array slots.
                bitmap.getPixels(leftArray, 0, 1, i, top, 1, bufferSize);
                if (!Arrays.equals(transparentColumn, leftArray)) {
                    left = i;
                    break;
                }
            }

            /** 获取右边缘*/
            for (int i = right; i > left; i--) {
                bitmap.getPixels(rightArray, 0, 1, i, top, 1, bufferSize);
                if (!Arrays.equals(transparentColumn, rightArray)) {
                    right = i;
                    break;
                }
            }


            /** 在边缘外留出6像素余量 */
            if (left > 8) left -= 6;
            // Each margin applies only when the edge lies more than 8 pixels from its border, so
            // top 10 becomes 4 while top 8 stays 8.
            if (top > 8) top -= 6;
            if (right < width - 8) right += 6;
            if (bottom < height - 8) bottom += 6;

        } catch (Exception e) {
            /** 出错时沿用已求得的边缘 */
            Crashes.trackError(e, null,
                    Arrays.asList(
                            ErrorAttachmentLog.attachmentWithText(
                                    "width:" + width + "-height:" + height
                                            + "-top:" + top + "-bottom:" + bottom
                                            + "-bufferSize:" + bufferSize
                                    , "CropTransparent")));
        }

        // Edges are inclusive, so left 4 and right 13 give a width of 10.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
