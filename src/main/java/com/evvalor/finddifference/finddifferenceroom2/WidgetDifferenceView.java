/*
 * Displays a picture scaled to fit the view and stamps hit, miss and hint sprites onto it at given
 * points. setImageResource records the image first. The first onSizeChanged after that computes
 * the fit scale and sprite size, builds all bitmaps and fixes the measured size to the scaled
 * image. Hits and hints are drawn permanently into bmpDefault. A miss is drawn onto a copy in
 * bmpTemp, which is shown until clearDraw, posted through delayHandler, switches the view back
 * after MISS_DELAY milliseconds.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class WidgetDifferenceView extends View {
    public WidgetDifferenceView(Context context) {
        super(context);
        init();
    }

    public WidgetDifferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sprite size is SPRITE_TARGET_SIZE pixels per SPRITE_TARGET_W image pixels when the view is
     * portrait, and per SPRITE_TARGET_H when it is landscape, keeping sprites proportional to the
     * scaled image.
     */
    private static final int SPRITE_TARGET_SIZE = 50;
    private static final int SPRITE_TARGET_W = 480;
    private static final int SPRITE_TARGET_H = 300;
    private static final int MISS_DELAY = 1500;

    // draw action when onDraw() invoked
    private int drawAction;

    /**
     * Set once a positive resource id is given; until then onDraw and onSizeChanged do nothing.
     */
    private boolean loadedFlag;
    /**
     * Makes bitmaps get built only on the first size change after loading; later size changes keep
     * the original scale and bitmaps.
     */
    private boolean resizeFlag;

    // size of raw bitmap
    private int rawW;
    private int rawH;

    // resource id of image
    private int imageId;

    // transformed image size
    private double scale;
    private int imageWidth;
    private int imageHeight;

    // custom view size
    private int viewWidth;
    private int viewHeight;

    // sprite size
    private int spriteSize;

    // delay handler
    private Handler delayHandler;

    // bitmaps
    private Bitmap bmpDefault;
    private Bitmap bmpTemp;
    private Bitmap bmpHit;
    private Bitmap bmpMiss;
    private Bitmap bmpHint;

    private void init() {
        drawAction = 0;
        loadedFlag = false;
        resizeFlag = false;
        imageId = 0;
        scale = 1.0;
        imageWidth = 0;
        imageHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        spriteSize = 0;
        delayHandler = new Handler();
    }

    /**
     * Must be called before the view's first size change, since scaling only happens in
     * onSizeChanged; a zero or negative resId is ignored. w and h are the raw image size used for
     * the fit ratio.
     */
    public void setImageResource(int resId, int w, int h) {
        if (resId > 0) {
            loadedFlag = true;
            imageId = resId;
            rawW = w;
            rawH = h;
        }
    }

    public double getScale() {
        return scale;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (loadedFlag) {
            // 0 shows the accumulated image and 1 the temporary miss image; any other value draws
            // nothing.
            switch(drawAction) {
                case 0:
                    // draw the default image
                    canvas.drawBitmap(bmpDefault, 0.0f, 0.0f, null);
                    break;
                case 1:
                    // draw the temp image (miss)
                    canvas.drawBitmap(bmpTemp, 0.0f, 0.0f, null);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        if (loadedFlag && !resizeFlag) {
            resizeFlag = true;

            // adjust the image size to view size
            double hScale = (double) yNew / rawH;
            double wScale = (double) xNew / rawW;
            // Takes the smaller ratio so the whole image fits: raw 960x600 in a 720x900 view gives
            // hScale 1.5 and wScale 0.75, so scale 0.75 and an image of 720x450.
            scale = hScale >= wScale ? wScale : hScale;
            imageWidth = (int) (rawW * scale);
            imageHeight = (int) (rawH * scale);

            // decide proper sprite size
            if (xNew < yNew) {
                // Portrait uses width, so the 720x450 image gives 720*50/480 = 75 px. Landscape
                // uses height, so a 960x600 image gives 600*50/300 = 100 px. Multiplying before
                // dividing leaves integer truncation to the last step.
                spriteSize = imageWidth * SPRITE_TARGET_SIZE / SPRITE_TARGET_W;
            } else {
                spriteSize = imageHeight * SPRITE_TARGET_SIZE / SPRITE_TARGET_H;
            }

            // Relies on imageWidth, imageHeight and spriteSize having been set above.
            prepareBitmaps();

            viewWidth = imageWidth;
            viewHeight = imageHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Before the first resize the default measurement is kept; afterwards the view reports
        // exactly the scaled image size.
        if (resizeFlag) {
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    /**
     * x and y are in scaled-image pixels, since every bitmap is drawn at the view's origin.
     * Sprites are centred on them, so a 75 px sprite at x 100 starts at 100 - 37 = 63.
     */
    public void touchView(boolean hit, float x, float y) {
        if (hit) {
            // difference item found
            drawAction = 0;

            // Drawing into bmpDefault makes the hit mark part of every later frame.
            Canvas canvas = new Canvas(bmpDefault);
            canvas.drawBitmap(bmpHit,
                    x - bmpHit.getWidth() / 2,
                    y - bmpHit.getHeight() / 2,
                    null);
        } else {
            // difference item not found
            drawAction = 1;

            // draw the temp bitmap image
            Canvas canvas = new Canvas(bmpTemp);
            // Copying bmpDefault first puts the miss mark over the current image, earlier hits
            // included, without altering it.
            canvas.drawBitmap(bmpDefault, 0.0f, 0.0f, null);
            canvas.drawBitmap(bmpMiss,
                    x - bmpMiss.getWidth() / 2,
                    y - bmpMiss.getHeight() / 2,
                    null);

            // switch back to default image
            delayHandler.removeCallbacks(clearDraw);
            // Removing any pending clearDraw first makes each new miss restart the full delay, so
            // an older post cannot clear it early.
            delayHandler.postDelayed(clearDraw, MISS_DELAY);
        }

        invalidate();
    }

    public void drawHint(float x, float y) {
        // Switching to action 0 also hides any miss mark still on screen.
        drawAction = 0;

        Canvas canvas = new Canvas(bmpDefault);
        canvas.drawBitmap(bmpHint,
                x - bmpHint.getWidth() / 2,
                y - bmpHint.getHeight() / 2,
                null);

        invalidate();
    }

    private void prepareBitmaps() {
        // prepare bitmaps
        bmpDefault = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), imageId, null),
                imageWidth,
                imageHeight,
                true);
        // A mutable ARGB_8888 copy is needed because touchView and drawHint wrap bmpDefault in a
        // Canvas, which requires a mutable bitmap.
        bmpDefault = bmpDefault.copy(Bitmap.Config.ARGB_8888, true);

        // Same size and config as bmpDefault, so the copy made in touchView covers it exactly; its
        // contents are rewritten on every miss.
        bmpTemp = Bitmap.createBitmap(imageWidth, imageHeight, bmpDefault.getConfig());

        // Each sprite is scaled to a spriteSize square, whatever the shape of its source.
        bmpHit = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.sprite_hit, null),
                spriteSize,
                spriteSize,
                true);

        bmpMiss = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.sprite_miss, null),
                spriteSize,
                spriteSize,
                true);

        bmpHint = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.sprite_hint, null),
                spriteSize,
                spriteSize,
                true);
    }

    /**
     * A single instance is needed so removeCallbacks matches the earlier post. It runs on the
     * looper of the thread that created delayHandler in init.
     */
    final Runnable clearDraw = new ClearDrawRunnable();

    class ClearDrawRunnable implements Runnable {
        @Override
        public void run() {
            drawAction = 0;
            invalidate();
        }
    }

}
