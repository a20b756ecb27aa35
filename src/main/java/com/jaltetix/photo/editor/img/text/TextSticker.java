package com.jaltetix.photo.editor.img.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.util.DensityUtil;
import com.jaltetix.photo.editor.img.sticker.StickerGeometry;

public class TextSticker {
    public Bitmap bitmap;
    private Paint imagePaint;
    private Paint textPaint;
    private Paint strokePaint;
    private Bitmap deleteIcon;
    private Bitmap rotateIcon;
    public RectF deleteRect;
    public RectF rotateRect;
    public RectF resizeRect;
    public RectF deleteHitRect;

    private int handleRadius = 14;
    private float textScale = 1.0f;
    private String text = "";
    private float textSize = 24;
    private int maxArea = 512000;
    private int lineCount = 1;
    private Context context;
    public Matrix matrix;
    public RectF bounds;
    RectF borderRect;
    private float rotation = 0f;
    private TextStyle style;
    private View view;

    boolean selected = false;
    private Paint borderPaint = new Paint();
    private Rect iconSrcRect;
    private float baseWidth;
    private float initialStroke = 2;
    private Paint selectionPaint = new Paint();

    public TextSticker(Context context) {
        this.context = context;
        initPaints();
    }

    private String findLongestLine(String lines[]) {
        // Needs at least one element because lines[0] is read unconditionally.
        lineCount = lines.length;
        String longestLine = lines[0];
        float width = 0;
        for (int i = 0; i < lines.length; i++) {
            float newWidth = strokePaint.measureText(lines[i]);
            if (newWidth > width) {
                longestLine = lines[i];
                width = newWidth;
            }
        }
        return longestLine;
    }

    private Bitmap createTextBitmap() {
        applyTextPaints();
        // Split into lines
        String lines[] = style.defaultText.split("\n");
        lineCount = lines.length;

        // We assume width and height for each line are the same
        PointF lineSize = fitTextToArea(lines);
        // horizontalPadding is the left and right inset (width and x), and verticalPadding the top
        // and bottom inset.
        float horizontalPadding = DensityUtil.dpToPxFloat(context, 8);
        float verticalPadding = DensityUtil.dpToPxFloat(context, 0);
        // Making bitmap of image
        int bitmapW = (int) (lineSize.x + (horizontalPadding * 2));
        // Height reserves one lineSpacing per line on top of the line heights.
        int bitmapH = (int) ((lineSize.y * lineCount) + (verticalPadding * 2) + (style.lineSpacing * lineCount));

        Bitmap mBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Drawing text into canvas
        for (int i = 0; i < lineCount; i++) {
            float verticalOffset = i + 0.5f;
            // Centers the baseline in slot i: (i + 0.5) times the line height, minus the midpoint
            // of top and bottom metrics.
            float posY = (verticalOffset * lineSize.y)
                    + verticalPadding
                    - (fontMetrics.top + fontMetrics.bottom) / 2;
            if(i != 0) posY += style.lineSpacing * i;
            mCanvas.drawText(lines[i], horizontalPadding, posY, textPaint);
        }

        // Fill the drawn text with the image
        if (style.useImage) {
            Bitmap bmp = style.getBitmap();

            if (bmp != null) {
                Paint lPaint = new Paint();
                lPaint.setAntiAlias(true);
                lPaint.setColor(Color.WHITE);
                lPaint.setStrokeWidth(3);
                lPaint.setFilterBitmap(true);
                // SRC_IN keeps only the pixels already covered by text, so the image shows through
                // the glyph shapes.
                lPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                Paint.FontMetrics fm = textPaint.getFontMetrics();
                int oneHeight = bitmapH / lineCount;
                // Tile width keeps the image aspect at the line height. For example, a 200x100
                // image with oneHeight 50 gives 100. The minimum of 1 keeps the tiling loop
                // advancing.
                int width = Math.max(1, bmp.getWidth() * oneHeight / bmp.getHeight());

                if(style.stretchImage){
                    for (int i = 0; i < lineCount; i++) {
                        float verticalOffset = i + 0.5f;
                        float posY = (verticalOffset * lineSize.y)
                                + verticalPadding
                                - (fontMetrics.top + fontMetrics.bottom) / 2;
                        posY += style.lineSpacing * i;

                        // Each line's band runs from ascent to descent around its baseline,
                        // widened by 5dp on both sides, and the image is stretched across the full
                        // bitmap width.
                        Rect dst = new Rect(0,(int)(fm.ascent+ posY)-DensityUtil.dpToPx(context,5.0f),bitmapW,(int)(posY+fm.descent) + DensityUtil.dpToPx(context,5.0f));
                        mCanvas.drawBitmap(bmp, null, dst, lPaint);
                    }
                }else {
                    for (int i = 0; i < lineCount; i++) {
                        int startY = i*oneHeight;
                        int left = 0;
                        while (left < bitmapW){
                            Rect dst = new Rect(left,startY,left+width,startY+oneHeight);
                            mCanvas.drawBitmap(bmp, null, dst, lPaint);
                            left += width;
                        }
                    }
                }
                lPaint.setXfermode(null);
            }
        }

        // Draw stroke
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        if (style.strokeSize != 0) {
            for (int i = 0; i < lineCount; i++) {
                float verticalOffset = i + 0.5f;
                float posY = (verticalOffset * lineSize.y)
                        + verticalPadding
                        - (fontMetrics.top + fontMetrics.bottom) / 2;
                if(i != 0) posY += style.lineSpacing * i;
                mCanvas.drawText(lines[i], horizontalPadding, posY, strokePaint);
            }
        }

        // Draw shadow
        float offset = DensityUtil.dpToPxFloat(context,style.shadowOffset) * textScale;
        // The stroke paint is reused for the shadow; applyTextPaints restores its stroke color on
        // the next build.
        strokePaint.setColor(style.shadowColor);
        if (style.shadowEnabled) {
            strokePaint.setMaskFilter(new BlurMaskFilter(style.textSize, BlurMaskFilter.Blur.SOLID));
        } else {
            strokePaint.setMaskFilter(null);
        }
        // An offset alone draws an unblurred copy; the blur applies only when the shadow is
        // enabled.
        if (style.shadowEnabled || style.shadowOffset != 0) {
            for (int i = 0; i < lineCount; i++) {
                float verticalOffset = i + 0.5f;
                float posY = (verticalOffset * lineSize.y)
                        + verticalPadding
                        - (fontMetrics.top + fontMetrics.bottom) / 2;
                if(i != 0) posY += style.lineSpacing * i;
                mCanvas.drawText(lines[i], horizontalPadding + offset, posY + offset, strokePaint);
            }
        }
        return mBitmap;
    }

    // Adjusts the text size so the text block fits into maxArea
    private PointF fitTextToArea(String lines[]) {
        textSize = textPaint.getTextSize();
        String line = findLongestLine(lines);

        float wProposed = strokePaint.measureText(line, 0, line.length());
        float hProposed = strokePaint.descent() - strokePaint.ascent();

        // Area of the text block is longest line width times line height times line count,
        // compared with maxArea in px². For example, 800 px by 80 px on one line is 64000, so the
        // text is grown.
        if (wProposed * hProposed * lineCount < maxArea) {
            // textScale is exactly 1.0 only before any fit has set it (or at exactly 24dp), so
            // only the first layout grows the text; later calls keep the current size.
            if (textScale == 1.0) {
                while (wProposed * hProposed * lineCount < maxArea) {
                    // The check comes before the +2 step, so the size can end up to 2 px above
                    // 24dp.
                    if (textSize > DensityUtil.dpToPx(context, 24f)) {
                        break;
                    }
                    textSize += 2;
                    strokePaint.setTextSize(textSize);
                    wProposed = strokePaint.measureText(line, 0, line.length());
                    hProposed = strokePaint.descent() - strokePaint.ascent();
                }
            } else {
                strokePaint.setTextSize(textSize);
                wProposed = strokePaint.measureText(line, 0, line.length());
                hProposed = strokePaint.descent() - strokePaint.ascent();
            }
        } else {
            while ((wProposed * hProposed * lineCount) > maxArea) {
                textSize -= 2;
                // The size never reaches zero; the smallest result is 2 px even if the area is
                // still too large.
                if (textSize <= 0) {
                    // Check if there is no more place.
                    textSize += 2;
                    break;
                }
                strokePaint.setTextSize(textSize);
                wProposed = strokePaint.measureText(line, 0, line.length());
                hProposed = strokePaint.descent() - strokePaint.ascent();
            }
        }

        textPaint.setTextSize(textSize);
        // textScale is the size relative to 24dp. For example, at a density of 2, a 48 px text
        // gives 1.0 and 96 px gives 2.0.
        textScale = textSize / DensityUtil.dpToPxFloat(context,24);
        // 5 px of slack are added to the measured width.
        return new PointF(wProposed + 5, hProposed);
    }

    private void initPaints() {
        imagePaint = new Paint();
        imagePaint.setFilterBitmap(true);
        imagePaint.setAntiAlias(true);
        imagePaint.setColor(Color.argb(255, 255, 255, 255));
        imagePaint.setStrokeWidth(4);
        textPaint = new Paint();
        strokePaint = new Paint();
        style = new TextStyle();
        style.strokeSize = initialStroke;

        selectionPaint = new Paint();
        selectionPaint.setColor(Color.GREEN);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setAntiAlias(true);
        selectionPaint.setStrokeWidth(4);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(DensityUtil.dpToPxFloat(context, 0.75f));
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_del);
        }
        if (rotateIcon == null) {
            rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rotate);
        }
        // initPaints runs once, from the constructor, so the dp conversion is not applied twice.
        handleRadius = DensityUtil.dpToPx(context,handleRadius);

        updateBitmap();
    }

    private void applyTextPaints() {
        strokePaint.setTextSize(textSize);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeMiter(0);
        strokePaint.setColor(style.strokeColor);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(context, style.strokeSize) * textScale);
        strokePaint.setAntiAlias(true);

        textPaint.setFilterBitmap(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(style.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
    }

    private void updateRects() {
        // Before centerInView has run, bounds and the handle rects do not exist, so the
        // constructor's build stops here.
        if(view == null)
            return;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Keeps the top-left corner and resizes the bounds to the new bitmap.
        bounds.set((int) bounds.left,
                (int) bounds.top,
                (int) bounds.left + w,
                (int) bounds.top + h);

        // The matrix is rebuilt from translation and the stored rotation only, so earlier scale or
        // flip applied through it is not carried over.
        matrix = new Matrix();
        matrix.postTranslate(bounds.left, bounds.top);
        matrix.postRotate(rotation, bounds.centerX(), bounds.centerY());
        baseWidth = bounds.width();

        borderRect.set(bounds);
        expandBorderRect();

        deleteRect.set(
                borderRect.left - handleRadius,
                borderRect.top - handleRadius,
                borderRect.left + handleRadius,
                borderRect.top + handleRadius);

        rotateRect.set(
                borderRect.right - handleRadius,
                borderRect.bottom - handleRadius,
                borderRect.right + handleRadius,
                borderRect.bottom + handleRadius);

        // Resize shares the rotate handle's corner and deleteHitRect the delete corner. Only these
        // two are rotated here, because draw rotates the canvas for the visible icons.
        resizeRect.set(rotateRect);
        deleteHitRect.set(deleteRect);

        StickerGeometry.rotateAroundPoint(resizeRect, bounds.centerX(), bounds.centerY(), rotation);
        StickerGeometry.rotateAroundPoint(deleteHitRect, bounds.centerX(), bounds.centerY(), rotation);
    }

    private void expandBorderRect() {
        // 25 raw pixels on each side, not dp.
        borderRect.left -= 25;
        borderRect.right += 25;
        borderRect.top -= 25;
        borderRect.bottom += 25;
    }

    public void updateBitmap() {
        // Empty text produces a blank 42x32dp bitmap so the sticker keeps a tappable size.
        if (style.defaultText.length() == 0) {
            bitmap = Bitmap.createBitmap(DensityUtil.dpToPx(context, 42), DensityUtil.dpToPx(context, 32), Bitmap.Config.ARGB_8888);
            lineCount = 1;
        } else {
            bitmap = createTextBitmap();

        }

        updateRects();
    }

    public void flipHorizontal() {
        matrix.postScale(-1, 1, bounds.centerX(), bounds.centerY());
    }

    public String getText() {
        if (TextUtils.isEmpty(text))
            return "tap to input";
        return text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void centerInView(View view) {
        this.view = view;

        // Width is capped at half the view width and height keeps the aspect ratio. For example,
        // 800x200 in a 1000 px view gives 500x125.
        int w = Math.min(bitmap.getWidth(), view.getWidth() >> 1);
        int h = w * bitmap.getHeight() / bitmap.getWidth();

        int l = (view.getWidth() >> 1) - (w >> 1);
        int t = (view.getHeight() >> 1) - (h >> 1);
        bounds = new RectF(l, t, l + w, t + h);

        matrix = new Matrix();
        matrix.postTranslate(bounds.left, bounds.top);

        matrix.postScale(((float) w) / bitmap.getWidth(), ((float) h) / bitmap.getHeight(), bounds.left, bounds.top);
        baseWidth = bounds.width();

        selected = true;

        borderRect = new RectF(bounds);

        expandBorderRect();

        iconSrcRect = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());

        deleteRect = new RectF(
                borderRect.left - handleRadius,
                borderRect.top - handleRadius,
                borderRect.left + handleRadius,
                borderRect.top + handleRadius);

        rotateRect = new RectF(
                borderRect.right - handleRadius,
                borderRect.bottom - handleRadius,
                borderRect.right + handleRadius,
                borderRect.bottom + handleRadius);

        resizeRect = new RectF(rotateRect);
        deleteHitRect = new RectF(deleteRect);
    }

    protected void draw(Canvas canvas) {
        if (bitmap != null) {

            imagePaint.setAlpha(style.opacity);
            canvas.drawBitmap(bitmap, matrix, imagePaint);
        }

        if (selected) {
            canvas.save();
            // Rotating the canvas around the frame center makes the frame and icons follow the
            // sticker's rotation; restore undoes it for later drawing.
            canvas.rotate(rotation, borderRect.centerX(), borderRect.centerY());
            canvas.drawRect(borderRect, borderPaint);
            canvas.drawBitmap(deleteIcon, iconSrcRect, deleteRect, null);
            canvas.drawBitmap(rotateIcon, iconSrcRect, rotateRect, null);
            canvas.restore();
        }
    }

    /**
     * All rects move with the matrix so hit testing stays aligned with what is drawn.
     */
    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        bounds.offset(dx, dy);
        borderRect.offset(dx, dy);
        deleteRect.offset(dx, dy);
        rotateRect.offset(dx, dy);
        resizeRect.offset(dx, dy);
        deleteHitRect.offset(dx, dy);
    }

    public void setText(String text) {
        // Only the first text or typeface change zeroes the initial stroke; later calls leave the
        // user's stroke size alone.
        if (initialStroke > 0) {
            initialStroke = 0;
            style.strokeSize = 0;
        }

        if (text.length() > 0) {
            // The placeholder is never stored as real text, but it is still rendered through
            // defaultText.
            if (!text.equals("tap to input")) {
                this.text = text;
            }
            // String.split drops trailing empty strings, so a trailing newline would vanish and
            // "\n" alone would give no lines at all; adding a space keeps that last line and
            // guarantees at least one element.
            if (text.substring(text.length() - 1).equals("\n")) {
                text += " ";
            }
        }
        style.defaultText = text;
    }

    public void setTypeface(Typeface typeface) {
        if (initialStroke > 0) {
            initialStroke = 0;
            style.strokeSize = 0;
        }
        strokePaint.setTypeface(typeface);
        textPaint.setTypeface(typeface);
    }

    public void scaleAndRotate(float dx, float dy) {

        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float ox = resizeRect.centerX();
        float oy = resizeRect.centerY();

        float nx = ox + dx;
        float ny = oy + dy;

        float dist0 = (float) Math.sqrt((ox - cx) * (ox - cx) + (oy - cy) * (oy - cy));

        float dist1 = (float) Math.sqrt((nx - cx) * (nx - cx) + (ny - cy) * (ny - cy));

        // Scale is the ratio of the handle's old and new distance from the center. For example,
        // moving from 100 px to 120 px gives 1.2.
        float scale = dist1 / dist0;

        float newWidth = bounds.width() * scale;
        float prevScale = newWidth / baseWidth;

        // Rejects shrinking below 15% of the width at the last layout.
        if (prevScale < 0.15f)
            return;

        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        StickerGeometry.scaleRect(bounds, scale);

        borderRect.set(bounds);

        expandBorderRect();

        rotateRect.offsetTo(borderRect.right - handleRadius, borderRect.bottom - handleRadius);
        deleteRect.offsetTo(borderRect.left - handleRadius, borderRect.top - handleRadius);
        resizeRect.offsetTo(borderRect.right - handleRadius, borderRect.bottom - handleRadius);
        deleteHitRect.offsetTo(borderRect.left - handleRadius, borderRect.top - handleRadius);

        double cosAngle = ((ox - cx) * (nx - cx) + (oy - cy) * (ny - cy)) / (dist0 * dist1);
        // Rounding can push the cosine just outside [-1, 1]; the scale is then kept and only the
        // rotation is skipped for this move.
        if (cosAngle > 1 || cosAngle < -1)
            return;
        float deltaAngle = (float) Math.toDegrees(Math.acos(cosAngle));
        float crossProduct = ((ox - cx) * (ny - cy) - (nx - cx) * (oy - cy));

        // With y pointing down, a positive cross product means a clockwise drag, which matches the
        // sign of positive Matrix and Canvas rotation.
        int rotationDirection = (crossProduct > 0.0f) ? 1 : -1;
        deltaAngle *= rotationDirection;

        rotation += deltaAngle;

        matrix.postRotate(deltaAngle, bounds.centerX(), bounds.centerY());

        // The handles were first placed at their unrotated corners, so the total rotation is
        // applied, not the delta.
        StickerGeometry.rotateAroundPoint(resizeRect, bounds.centerX(), bounds.centerY(), rotation);
        StickerGeometry.rotateAroundPoint(deleteHitRect, bounds.centerX(), bounds.centerY(), rotation);
        // Keeps the text size in step with the visual scale for the next rebuild.
        textSize *= scale;
    }
}
