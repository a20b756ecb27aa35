/*
 * Builds one stencil path in the unit square from an id and stretches it onto any rectangle with
 * fit(). On screen the stretched path is cleared from the dim layer and stroked as the border; for
 * the result it is fitted to the whole cut bitmap, whose size matches the frame region, and
 * keepInside makes everything outside it transparent. Ids outside 1 to 12 fall to the circle.
 */
package com.jaltetix.crop.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.jaltetix.crop.config.CropConfig;
import com.jaltetix.crop.mask.Mask;
import com.jaltetix.crop.mask.MaskEffect;
import com.jaltetix.crop.source.CropSource;

/**
 * A stencil fitted to the crop frame; the result keeps only the pixels inside it. Ids: 1 heart,
 * 2 camera, 3 star, 4 water drop, 5 moon, 6 flower, 7 poop, 8 fire, 9 diamond, 10 rocket, 11 bull,
 * 12 plum blossom, 13 circle.
 */
public class ShapeMask extends MaskEffect {

    // In the unit square
    private final Path shape;

    public ShapeMask(CropConfig config, int shapeId) {
        super(config);
        shape = createShape(shapeId);
    }

    /**
     * The shape scaled onto rect.
     */
    private Path fit(RectF rect) {
        Matrix matrix = new Matrix();
        // Scale before translate: unit point (0.5, 0.3) on rect (100, 200, 400, 500) becomes (100
        // + 0.5 * 300, 200 + 0.3 * 300) = (250, 290). Width and height scale apart, so the shape
        // takes the frame's proportion.
        matrix.setScale(rect.width(), rect.height());
        matrix.postTranslate(rect.left, rect.top);
        Path path = new Path();
        shape.transform(matrix, path);
        return path;
    }

    /**
     * Empty: stencil shapes get no grid and no corner handles.
     */
    @Override
    protected void drawOverlay(Canvas canvas, RectF cropRect, Paint paint) {
    }

    @Override
    protected void drawBorder(Canvas canvas, RectF cropRect, Paint paint) {
        canvas.drawPath(fit(cropRect), paint);
    }

    @Override
    protected void drawUnderlay(Canvas canvas, RectF cropRect, Paint paint) {
        // Fitted afresh on each draw so the stencil follows the frame as it moves or resizes.
        canvas.drawPath(fit(cropRect), paint);
    }

    @Override
    public Mask createMask() {
        return new Mask() {
            @Override
            public Bitmap applyTo(Bitmap bitmap, CropSource cropSource) {
                // Fitted to the bitmap itself, since the cut region already is the frame.
                return keepInside(bitmap, fit(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())));
            }
        };
    }

    static Path createShape(int shapeId) {
        Path path = new Path();
        // Second operand for Path.op; several cases reset and reuse it.
        Path part = new Path();
        switch (shapeId) {
            case 1: // heart
                path.moveTo(0.5f, 0.3f);
                path.cubicTo(0.5f, 0.05f, 0f, 0.05f, 0f, 0.35f);
                path.cubicTo(0f, 0.6f, 0.3f, 0.75f, 0.5f, 0.95f);
                path.cubicTo(0.7f, 0.75f, 1f, 0.6f, 1f, 0.35f);
                path.cubicTo(1f, 0.05f, 0.5f, 0.05f, 0.5f, 0.3f);
                path.close();
                break;
            case 2: // camera: body, viewfinder hump, ringed lens, flash window
                path.addRoundRect(new RectF(0.04f, 0.28f, 0.96f, 0.86f), 0.08f, 0.08f, Path.Direction.CW);
                polygon(part, 0.3f, 0.29f, 0.38f, 0.16f, 0.62f, 0.16f, 0.7f, 0.29f);
                path.op(part, Path.Op.UNION);
                // Reset so the difference below removes only the lens disk and flash window, not
                // the hump just merged.
                part.reset();
                part.addCircle(0.5f, 0.57f, 0.2f, Path.Direction.CW);
                part.addRect(0.76f, 0.36f, 0.88f, 0.42f, Path.Direction.CW);
                path.op(part, Path.Op.DIFFERENCE);
                part.reset();
                // Adding back a disk of radius 0.13 inside the removed 0.2 one leaves a ring 0.07
                // wide around the lens.
                part.addCircle(0.5f, 0.57f, 0.13f, Path.Direction.CW);
                path.op(part, Path.Op.UNION);
                break;
            case 3: // five-pointed star
                for (int i = 0; i < 10; i++) {
                    // Ten vertices 36 degrees apart starting at the top, alternating outer radius
                    // 0.5 and inner 0.2; the centre at y 0.54 puts the tip at 0.04 and the lower
                    // points near 0.945.
                    double angle = Math.toRadians(-90 + 36 * i);
                    float radius = i % 2 == 0 ? 0.5f : 0.2f;
                    float x = 0.5f + radius * (float) Math.cos(angle);
                    float y = 0.54f + radius * (float) Math.sin(angle);
                    if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                path.close();
                break;
            case 4: // water drop
                path.moveTo(0.5f, 0.02f);
                path.cubicTo(0.62f, 0.2f, 0.85f, 0.42f, 0.85f, 0.63f);
                // The curve above ends at (0.85, 0.63), the arc's start at 0 degrees on an oval
                // centred at (0.5, 0.63), so the arc joins without a gap and sweeps under the
                // bottom to (0.15, 0.63).
                path.arcTo(new RectF(0.15f, 0.28f, 0.85f, 0.98f), 0, 180);
                path.cubicTo(0.15f, 0.42f, 0.38f, 0.2f, 0.5f, 0.02f);
                path.close();
                break;
            case 5: // crescent moon
                path.addCircle(0.5f, 0.5f, 0.45f, Path.Direction.CW);
                // Subtracting a circle shifted up and right leaves the crescent.
                part.addCircle(0.72f, 0.32f, 0.36f, Path.Direction.CW);
                path.op(part, Path.Op.DIFFERENCE);
                break;
            case 6: // flower: eight petals round a heart
                part.addOval(new RectF(0.4f, 0.02f, 0.6f, 0.5f), Path.Direction.CW);
                for (int i = 0; i < 8; i++) {
                    Matrix matrix = new Matrix();
                    // Every petal is a copy of one clockwise oval, so overlaps keep the same
                    // winding and stay filled under the default winding fill.
                    matrix.setRotate(45 * i, 0.5f, 0.5f);
                    path.addPath(part, matrix);
                }
                path.addCircle(0.5f, 0.5f, 0.14f, Path.Direction.CW);
                break;
            case 7: // poop: three tiers and a curl
                path.addOval(new RectF(0.06f, 0.6f, 0.94f, 0.96f), Path.Direction.CW);
                part.addOval(new RectF(0.16f, 0.4f, 0.84f, 0.72f), Path.Direction.CW);
                part.addOval(new RectF(0.28f, 0.22f, 0.72f, 0.5f), Path.Direction.CW);
                part.moveTo(0.4f, 0.27f);
                part.quadTo(0.52f, 0.18f, 0.46f, 0.03f);
                part.quadTo(0.7f, 0.14f, 0.62f, 0.3f);
                part.close();
                // One union merges the stacked ovals and the curl into the base.
                path.op(part, Path.Op.UNION);
                break;
            case 8: // fire: a flame with a side tongue
                path.moveTo(0.5f, 0.02f);
                path.cubicTo(0.58f, 0.22f, 0.88f, 0.36f, 0.86f, 0.66f);
                path.cubicTo(0.85f, 0.86f, 0.7f, 0.98f, 0.5f, 0.98f);
                path.cubicTo(0.3f, 0.98f, 0.14f, 0.86f, 0.14f, 0.66f);
                path.cubicTo(0.14f, 0.5f, 0.22f, 0.4f, 0.3f, 0.28f);
                path.cubicTo(0.32f, 0.4f, 0.36f, 0.46f, 0.42f, 0.48f);
                path.cubicTo(0.4f, 0.3f, 0.44f, 0.14f, 0.5f, 0.02f);
                path.close();
                break;
            case 9: // cut diamond
                polygon(path, 0.22f, 0.12f, 0.78f, 0.12f, 0.98f, 0.36f, 0.5f, 0.94f, 0.02f, 0.36f);
                break;
            case 10: // rocket: body with a window, fins, exhaust flame
                path.moveTo(0.5f, 0.02f);
                path.cubicTo(0.66f, 0.14f, 0.68f, 0.36f, 0.64f, 0.72f);
                path.lineTo(0.36f, 0.72f);
                path.cubicTo(0.32f, 0.36f, 0.34f, 0.14f, 0.5f, 0.02f);
                path.close();
                // Fins and flame go into part together and join the body in one union.
                polygon(part, 0.37f, 0.46f, 0.2f, 0.62f, 0.2f, 0.82f, 0.37f, 0.7f);
                polygon(part, 0.63f, 0.46f, 0.8f, 0.62f, 0.8f, 0.82f, 0.63f, 0.7f);
                polygon(part, 0.4f, 0.74f, 0.6f, 0.74f, 0.5f, 0.98f);
                path.op(part, Path.Op.UNION);
                part.reset();
                part.addCircle(0.5f, 0.34f, 0.07f, Path.Direction.CW);
                path.op(part, Path.Op.DIFFERENCE);
                break;
            case 11: // bull's head: horns, ears, muzzle with nostrils
                path.addOval(new RectF(0.3f, 0.26f, 0.7f, 0.78f), Path.Direction.CW);
                part.addOval(new RectF(0.27f, 0.6f, 0.73f, 0.92f), Path.Direction.CW);
                part.addOval(new RectF(0.1f, 0.36f, 0.34f, 0.48f), Path.Direction.CW);
                part.addOval(new RectF(0.66f, 0.36f, 0.9f, 0.48f), Path.Direction.CW);
                part.moveTo(0.36f, 0.34f);
                part.cubicTo(0.18f, 0.32f, 0.06f, 0.22f, 0.08f, 0.06f);
                part.cubicTo(0.14f, 0.18f, 0.26f, 0.24f, 0.42f, 0.28f);
                part.close();
                part.moveTo(0.64f, 0.34f);
                part.cubicTo(0.82f, 0.32f, 0.94f, 0.22f, 0.92f, 0.06f);
                part.cubicTo(0.86f, 0.18f, 0.74f, 0.24f, 0.58f, 0.28f);
                part.close();
                // Muzzle, ears and both horns join the head at once; the nostrils are cut
                // afterwards.
                path.op(part, Path.Op.UNION);
                part.reset();
                part.addCircle(0.42f, 0.8f, 0.035f, Path.Direction.CW);
                part.addCircle(0.58f, 0.8f, 0.035f, Path.Direction.CW);
                path.op(part, Path.Op.DIFFERENCE);
                break;
            case 12: // plum blossom: five round petals, open centre
                for (int i = 0; i < 5; i++) {
                    double angle = Math.toRadians(-90 + 72 * i);
                    path.addCircle(0.5f + 0.27f * (float) Math.cos(angle),
                            0.52f + 0.27f * (float) Math.sin(angle), 0.2f, Path.Direction.CW);
                }
                // Fills the middle the petals leave open (each petal centre is 0.27 away, beyond
                // its 0.2 radius) before the small hole is cut from it.
                path.addCircle(0.5f, 0.52f, 0.2f, Path.Direction.CW);
                part.addCircle(0.5f, 0.52f, 0.06f, Path.Direction.CW);
                path.op(part, Path.Op.DIFFERENCE);
                break;
            case 13: // circle
            // Any id not matched above, 13 included, gives the full inscribed circle.
            default:
                path.addCircle(0.5f, 0.5f, 0.5f, Path.Direction.CW);
                break;
        }
        return path;
    }

    private static void polygon(Path path, float... points) {
        // Points are x, y pairs: the first moves, each later pair adds an edge, and close joins
        // back to the start.
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        path.close();
    }
}
