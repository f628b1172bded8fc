/*
 * Draws a horizontal scale of seven points joined by line segments, with a label for each point
 * taken from txt. Labels at even indices sit above the line. Odd indices get a short drop line and
 * a box below, holding the text before "@" as the first line and the text after it as the second.
 * Segments from point 2 to point 4 and the point, drop line, box and text at index 3 are drawn
 * red. Line color, text size and an optional image come from layout attributes. onMeasure sizes
 * the view from that image and from the current text bounds, falling back to 70dp of height.
 */
package com.dalvelia.lemonmarket.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.util.CommonUtil;

public class CustomImageView extends View {

    private int mImageScale;
    private Bitmap mImage;
    private int mTextColor;
    private int mLineColor;
    private int mTextSize;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    /**
     * Pixels per dp, set in the constructor; used for the 70dp fallback height in onMeasure.
     */
    private int unitPx = 1;
    private String mTitle = "你";//要显示的文字
    /**
     * onDraw reads exactly seven entries, so any array passed to setTxt needs at least seven.
     */
    private String[] txt = new String[]{"$10万", "车商收购价@￥10万", "$10万", "好车预估交易价@$10万", "$10万", "车商卖车价$10万", "$10万"};
    private Rect mTextBound;
    private Rect rect;
    /**
     * Horizontal margin left and right of the scale; replaced by 25dp in the constructor.
     */
    int maginx = 15;

    private Paint mPointPaint,mPointPaint_write,mPaintLine, mPaintLineV;

    private static final int IMAGE_SCALE_FITXY = 0;
    private static final int IMAGE_SCALE_CENTER = 1;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyle, 0);
        // 16sp unless the layout sets titleTextSize.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.CustomImageView_image:
                    mImage = BitmapFactory.decodeResource(getResources(), a.getResourceId(attr, 0));
                    break;
                case R.styleable.CustomImageView_imageScaleType:
                    mImageScale = a.getInt(attr, 0);
                    break;
                case R.styleable.CustomImageView_lineColor:
                    mLineColor = a.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.CustomImageView_titleText:
                    mTitle = a.getString(attr);
                    break;
                case R.styleable.CustomImageView_titleTextColor:
                    mTextColor = a.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.CustomImageView_titleTextSize:
                    mTextSize = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            16, getResources().getDisplayMetrics()));
                    break;
            }
        }
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mTextBound = new Rect();
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        // Measures the initial title so onMeasure has bounds before the first draw; onDraw later
        // overwrites both mTitle and mTextBound, so later measure passes use the bounds of txt[6]
        // instead.
        mPaint.getTextBounds(mTitle, 0, mTitle.length(), mTextBound);

        mPointPaint = new Paint();
        mPointPaint.setTextSize(mTextSize);
        mPointPaint.setStrokeWidth(1);
        mPointPaint.setColor(mLineColor);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.STROKE);
        // White fill drawn under each circle outline, so the thick segment does not show through
        // the point.
        mPointPaint_write = new Paint();
        mPointPaint_write.setTextSize(mTextSize);
        mPointPaint_write.setStrokeWidth(1);
        mPointPaint_write.setColor(Color.WHITE);
        mPointPaint_write.setAntiAlias(true);
        mPointPaint_write.setStyle(Paint.Style.FILL);

        // Thick paint for the segments; mPaintLineV below is the 1px outline for drop lines and
        // boxes.
        mPaintLine = new Paint();
        mPaintLine.setTextSize(mTextSize);
        mPaintLine.setStrokeWidth(6);
        mPaintLine.setColor(mLineColor);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.FILL);

        mPaintLineV = new Paint();
        mPaintLineV.setStrokeWidth(1);
        mPaintLineV.setColor(mLineColor);
        mPaintLineV.setAntiAlias(true);
        mPaintLineV.setStyle(Paint.Style.STROKE);

        maginx = CommonUtil.dpToPx(context, 25.0F);
        unitPx = CommonUtil.dpToPx(context, 1.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Y of the scale line: twice the text height, leaving room for the even-index labels drawn
        // above it.
        int high=mTextBound.height() * 2;
        // Six gaps span the width inside the margins; for a 1000px width and 50px margin each gap
        // is 150px, giving points at 50, 200, and so on up to 950.
        int marea=(getWidth()-maginx*2)/6;
        int mx = maginx;
        for (int i = 0; i < 7; i++) {
            mTitle = txt[i];
            String mtt = mTitle;
            if(mTitle.contains("@")){
                mtt = mTitle.substring(0,mTitle.indexOf("@"));
            }
            // Measures only the first mtt.length() characters, the part before "@", so box width
            // and centering follow the first line.
            mPaint.getTextBounds(mTitle, 0, mtt.length(), mTextBound);
            mPaintLine.setColor((i==3 || i==2)?Color.RED:mLineColor);
            // Only six segments are drawn, so the seventh point ends the line.
            if(i<6)canvas.drawLine(mx, high, mx+marea, high, mPaintLine);

            int    r  = 8;
            int    st = 0;
            if(i%2==1){
                int mm = 30;
                r = 10;
                st = 10;
                mPaintLineV.setColor((i==3)?Color.RED:mLineColor);
                canvas.drawLine(mx, high, mx, high+mm, mPaintLineV);
                // The box runs 2*st past the text width on each side; its height is two text
                // heights plus 2.3*st, room for both lines.
                canvas.drawRect(mx-mTextBound.width()/2-2*st, high+mm, mx-mTextBound.width()/2+mTextBound.width()+2*st, high+mm+mTextBound.height()*2+st*0.7f+st*1.6f, mPaintLineV);
                if(i==3){
                    mPaint.setColor(Color.RED);
                }
                int mtxt = mx-mTextBound.width()/2;
                String[] tms = mTitle.split("@");
                canvas.drawText(tms[0], mtxt, high+mm+mTextBound.height()+st*0.7f,mPaint);
                if(tms.length>1){
                    // The second line is measured on its own so it is centered under the point
                    // independently of the first.
                    mPaint.getTextBounds(tms[1], 0, tms[1].length(), mTextBound);
                    mtxt = mx-mTextBound.width()/2;
                    canvas.drawText(tms[1], mtxt, high+mm+mTextBound.height()*2+st*1.5f,mPaint);
                }
                // Reset so the red used for index 3 does not carry over to later labels.
                mPaint.setColor(Color.BLACK);
            }else{
                mPaint.setColor(Color.BLACK);
                int mtxt = mx-mTextBound.width()/2;
                canvas.drawText(mTitle, mtxt, high-mTextBound.height()*1,mPaint);
            }
            //绘制圆
            mPointPaint.setColor((i==3)?Color.RED:mLineColor);
            // The white fill is drawn before the colored outline so the outline stays on top.
            canvas.drawCircle(mx, high, r, mPointPaint_write);
            canvas.drawCircle(mx, high, r, mPointPaint);
            mx += marea;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 设置宽度
         */
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY takes the given size. AT_MOST uses the wider of the image or the title, capped
        // by the spec. mImage is set only from the image attribute; without it the image counts
        // as 0 x 0.
        if (specModeWidth == MeasureSpec.EXACTLY)//match_parent , accurate
        {
            Log.e("xxx","EXACTLY");
            mWidth = specSizeWidth;
        } else {
            //由图片决定的宽
            int desireByImg = getPaddingLeft() + getPaddingRight()
                    + (mImage == null ? 0 : mImage.getWidth());
            //由字体决定的宽
            int desireByTitle = getPaddingLeft() + getPaddingRight()
                    + mTextBound.width() ;
            // Under UNSPECIFIED neither branch assigns, so mWidth keeps its earlier value, which
            // is 0 before the first measure.
            if (specModeWidth == MeasureSpec.AT_MOST)// wrap_content
            {
                int desire = Math.max(desireByImg, desireByTitle);
                mWidth = Math.min(desire, specSizeWidth);
                Log.e("xxx","AT_MOST");
            }
        }
        /*
         * 设置高度
         */
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY)//match_parent , accurate
        {
            mHeight = specSizeHeight;
        } else {
            int desire = getPaddingTop() + getPaddingBottom()
                    + (mImage == null ? 0 : mImage.getHeight()) + mTextBound.height();
            if (specModeHeight == MeasureSpec.AT_MOST)// wrap_content
            {
                mHeight = Math.min(desire, specSizeHeight);
            }
        }
        // Covers both an UNSPECIFIED height spec and a desired height of 0.
        if(mHeight==0){
            mHeight = 70*unitPx;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Does not call invalidate, so new labels appear only on the next redraw.
     */
    public void setTxt(String[] txt){
        this.txt = txt;
    }
}
