/*
 * A signature pad: touch events build a smoothed path, and lifting the finger draws that path into
 * an offscreen bitmap. onSizeChanged creates the white bitmap and its canvas the first time the
 * view gets a size. onDraw paints white, the committed bitmap, then the stroke still in progress.
 * The signature flag records whether a stroke has been committed since the last clear. saveToFile
 * writes the bitmap as a PNG to a file that must not exist yet. touch_up, clear and saveToFile
 * need the bitmap, so they depend on a prior onSizeChanged.
 */
package com.dalvelia.lemonmarket.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvelia.lemonmarket.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomPaintView extends View {

    /**
     * Set true when a stroke is committed in touch_up and false by clear.
     */
    private boolean signature;
    private Paint mPaint;
    private Paint mBitmapPaint;
    private float mX, mY;
    private Path mPath;
    /**
     * Moves under 4px on both axes are skipped, which also keeps the anchor point from drifting.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private Bitmap mBitmap;
    private Canvas mCanvas;

    public CustomPaintView(Context c) {
        super(c);
        init();
    }

    public CustomPaintView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init();
    }

    private void init() {
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        Logger.warn("init");
    }

    /**
     * Starts a new stroke; the previous one has already been committed and the path reset in
     * touch_up.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves toward the midpoint, using the last kept point as control: from (0,0) to
            // (10,4) adds a curve ending at (5,2).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // Extends the path to the last kept point, since each curve stops only at a midpoint.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
        signature=true;
    }

    /**
     * 清除
     */
    public void clear() {
        mPath.reset();
        // Committed strokes live only in the bitmap, so painting it white erases them.
        mCanvas.drawColor(Color.WHITE);
        invalidate();
        signature=false;
    }

    public boolean isSignature(){
        return signature;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The in-progress path is drawn over the bitmap so it shows before the finger lifts.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        Logger.warn("onDraw");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.warn("onMeasure");
        Logger.warn("widthMeasureSpec:" + widthMeasureSpec);
        Logger.warn("heightMeasureSpec:" + heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Created only at the first size; later size changes keep the original bitmap and its
        // dimensions.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.WHITE);
        }
        Logger.warn("onSizeChanged");
        Logger.warn("w:" + w);
        Logger.warn("h:" + h);
        Logger.warn("oldw:" + oldw);
        Logger.warn("oldh:" + oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true for every event keeps the gesture here, so the MOVE and UP events arrive.
        return true;
    }

    public void saveToFile(String fileName) throws FileNotFoundException {
        // An existing file is never overwritten; the call fails with a RuntimeException instead.
        if (new File(fileName).exists()) {
            throw new RuntimeException("文件：" + fileName + " 已存在！");
        }
        FileOutputStream fos = new FileOutputStream(new File(fileName));
        // PNG is lossless, so the quality value 50 is ignored.
        boolean written = mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
        try {
            fos.close();
        } catch (IOException e) {
            written = false;
        }
        // A failed write or close throws, so an empty or cut file is never taken as saved.
        if (!written) {
            throw new RuntimeException("文件：" + fileName + " 保存失败！");
        }
    }
}
