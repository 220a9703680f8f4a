/*
 * Copies a bitmap into a new bitmap of the same size with chosen corners rounded and the others
 * left square. round paints through a BitmapShader, so each shape drawn is filled with the source
 * pixels at the same position. drawCorners picks a routine by CornerType; each covers the image
 * with rectangles that leave a radius-sized square open at every rounded corner, then fills that
 * square with a quarter-circle pie slice. Pixels outside the drawn shapes stay transparent.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedCornerProcessor {
    private int                     radius;
    /**
     * Computed once in the constructor: with radius 10, each corner arc is drawn inside a 20 by 20
     * square.
     */
    private int                     diameter;
    private CornerType              corners;

    public RoundedCornerProcessor(int radius, CornerType corners) {
        this.corners = corners;
        this.radius = radius;
        this.diameter = radius * 2;
    }

    /**
     * The first rectangle covers everything above the bottom strip of height radius, the second
     * covers that strip except its left radius-wide square, and the slice from 90 to 180 degrees
     * fills that square. Angles run clockwise from the right, so this is the lower-left quarter.
     * For a 100 by 50 image with radius 10: rectangles (0,0,100,40) and (10,40,100,50), arc bounds
     * (0,30,20,50).
     */
    private void drawBottomLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF body = new RectF(0, 0, width, height - radius);
        canvas.drawRect(body, paint);
        body = new RectF(radius, height - radius, width, height);
        canvas.drawRect(body, paint);
        RectF corner = new RectF(0, height - diameter, diameter, height);
        canvas.drawArc(corner, 90, 90, true, paint);
    }

    /**
     * Mirror of the bottom-left case: the strip leaves its right square open, and the 0 to 90
     * degree slice, the lower-right quarter, fills it.
     */
    private void drawBottomRightCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF body = new RectF(0, 0, width, height - radius);
        canvas.drawRect(body, paint);
        body = new RectF(0, height - radius, width - radius, height);
        canvas.drawRect(body, paint);
        RectF corner = new RectF(width - diameter, height - diameter, width, height);
        canvas.drawArc(corner, 0, 90, true, paint);
    }

    /**
     * The main rectangle starts radius in from the left, the second fills the left column below
     * the corner square, and the 180 to 270 degree slice covers the upper-left quarter.
     */
    private void drawTopLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF body = new RectF(radius, 0, width, height);
        canvas.drawRect(body, paint);
        body = new RectF(0, radius, radius, height);
        canvas.drawRect(body, paint);
        RectF corner = new RectF(0, 0, diameter, diameter);
        canvas.drawArc(corner, 180, 90, true, paint);
    }

    /**
     * The square left open at (width - radius, 0) is filled by the 270 to 360 degree slice, the
     * upper-right quarter.
     */
    private void drawTopRightCorner(Canvas canvas, Paint paint, float width, float height) {
        RectF body = new RectF(0, 0, width - radius, height);
        canvas.drawRect(body, paint);
        body = new RectF(width - radius, radius, width, height);
        canvas.drawRect(body, paint);
        RectF corner = new RectF(width - diameter, 0, width, diameter);
        canvas.drawArc(corner, 270, 90, true, paint);
    }

    private void drawCorners(Canvas canvas, Paint paint, float width, float height) {
        // ALL has no case of its own and falls to the default, which rounds all four corners with
        // one drawRoundRect call.
        switch (corners) {
            case LEFT_TOP:
                drawTopLeftCorner(canvas, paint, width, height);
                break;
            case LEFT_BOTTOM:
                drawBottomLeftCorner(canvas, paint, width, height);
                break;
            case RIGHT_TOP:
                drawTopRightCorner(canvas, paint, width, height);
                break;
            case RIGHT_BOTTOM:
                drawBottomRightCorner(canvas, paint, width, height);
                break;
            case LEFT:
                drawLeftCorners(canvas, paint, width, height);
                break;
            case RIGHT:
                drawRightCorners(canvas, paint, width, height);
                break;
            case BOTTOM:
                drawBottomCorners(canvas, paint, width, height);
                break;
            case TOP:
                drawTopCorners(canvas, paint, width, height);
                break;
            default:
                RectF rect = new RectF(0, 0, width, height);
                canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    /**
     * One body above the bottom strip, a strip between the two corner squares, and two slices: 90
     * to 180 degrees on the left and 0 to 90 on the right.
     */
    private void drawBottomCorners(Canvas canvas, Paint paint, float width, float height) {
        RectF body = new RectF(0, 0, width, height - radius);
        canvas.drawRect(body, paint);
        body = new RectF(radius, height - radius, width - radius, height);
        canvas.drawRect(body, paint);
        RectF corner = new RectF(0, height - diameter, diameter, height);
        canvas.drawArc(corner, 90, 90, true, paint);
        corner = new RectF(width - diameter, height - diameter, width, height);
        canvas.drawArc(corner, 0, 90, true, paint);
    }

    /**
     * The left column runs only from radius to height - radius, so the top and bottom slices fill
     * the squares above and below it.
     */
    private void drawLeftCorners(Canvas canvas, Paint paint, float width, float height) {
        RectF body = new RectF(radius, 0, width, height);
        canvas.drawRect(body, paint);
        body = new RectF(0, radius, radius, height - radius);
        canvas.drawRect(body, paint);

        RectF corner = new RectF(0, 0, diameter, diameter);
        canvas.drawArc(corner, 180, 90, true, paint);

        corner = new RectF(0, height - diameter, diameter, height);
        canvas.drawArc(corner, 90, 90, true, paint);
    }

    /**
     * Right-side counterpart of the left case, with a 270 to 360 degree slice at the top and a 0
     * to 90 slice at the bottom.
     */
    private void drawRightCorners(Canvas canvas, Paint paint, float width, float height) {
        RectF body = new RectF(0, 0, width - radius, height);
        canvas.drawRect(body, paint);
        body = new RectF(width - radius, radius, width, height - radius);
        canvas.drawRect(body, paint);

        RectF corner = new RectF(width - diameter, 0, width, diameter);
        canvas.drawArc(corner, 270, 90, true, paint);

        corner = new RectF(width - diameter, height - diameter, width, height);
        canvas.drawArc(corner, 0, 90, true, paint);
    }

    /**
     * The body starts radius down, the top strip spans between the two corner squares, and slices
     * from 180 to 270 and from 270 to 360 degrees fill those squares.
     */
    private void drawTopCorners(Canvas canvas, Paint paint, float width, float height) {
        RectF body = new RectF(0, radius, width, height);
        canvas.drawRect(body, paint);
        body = new RectF(radius, 0, width - radius, radius);
        canvas.drawRect(body, paint);

        RectF corner = new RectF(0, 0, diameter, diameter);
        canvas.drawArc(corner, 180, 90, true, paint);

        corner = new RectF(width - diameter, 0, width, diameter);
        canvas.drawArc(corner, 270, 90, true, paint);
    }

    public Bitmap round(Bitmap bitmap) {
        // A null input gives null instead of an empty bitmap.
        if (bitmap == null) return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // ARGB_8888 has an alpha channel, so the corner areas that nothing is drawn over stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        drawCorners(canvas, paint, width, height);
        return output;
    }

    /**
     * Single-corner values round one corner; LEFT, RIGHT, TOP and BOTTOM round the two corners on
     * that side; ALL rounds all four.
     */
    public enum CornerType {
        ALL, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, LEFT, RIGHT, BOTTOM, TOP
    }
}
