/*
 * Single-line text field that paints its own search icon and hint while empty, and shows a
 * tap-to-clear icon once text is entered. Every constructor goes through init, which loads default
 * icons and colour, lets styled attributes override them in parseAttrs, then builds the hint Paint
 * and installs the text watcher. The watcher swaps the right compound drawable as text appears or
 * empties. onDraw paints icon and hint only while the text is empty, and onTouchEvent clears the
 * text when a touch lifts inside the clear icon's box. needClear gates both the watcher and the
 * touch clearing.
 */
package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.mellabex.taok.R;

public class SearchView extends EditText{

    private static final String XML_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final String XML_KEY_TEXTSIZE = "textSize";
    /**
     * Hint text size in pixels, used when neither the android textSize attribute nor the styled
     * hint size supplies one.
     */
    private static final float DEFAULT_TEXTSIZE = 54f;
    private static final int DEFAULT_SEARCH_ICON_SIZE = 300;
    private static final int DEFAULT_PADDING=20;
    /**
     * Fraction of the measured height used for the clear icon's side and for its touch box; a 100
     * px tall view gets a 60 px icon.
     */
    private static final float DEL_RATIO =0.6F;
    /**
     * Pixel gap between the search icon and the hint text; the clear icon's compound padding is
     * three times this, 30 px.
     */
    private static final int HINT_SEARCH_PADDING=10;
    public enum HINT_STYLE {
        CENTER, LEFT;
    }

    private boolean needClear=true;
    private HINT_STYLE mHintStyle = HINT_STYLE.CENTER;

    private Paint mPaint;
    /**
     * Bitmap behind mSearchIcon, kept in step with it, because drawSearchHint draws this bitmap
     * rather than the drawable.
     */
    private Bitmap mSearchBmp;
    private Drawable mSearchIcon;
    private Drawable mDelIcon;
    private float mHintTextSize;
    private int mHintTextColor;
    private String mHint;

    private Drawable DEFAULT_SEARCH_ICON;
    private Drawable DEFAULT_DEL_ICON;
    private int DEFAULT_HINT_TEXT_COLOR;


    public SearchView(Context context) {
        super(context);
        init(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Drops the bitmap and the paint, so the view must not be drawn again afterwards:
     * drawSearchHint uses mPaint whenever the text is empty.
     */
    public void clearMemory()
    {
        releaseDrawable(DEFAULT_DEL_ICON);
        releaseDrawable(DEFAULT_SEARCH_ICON);
        releaseDrawable(mSearchIcon);
        releaseDrawable(mDelIcon);
        if(mSearchBmp!=null){
            mSearchBmp=null;
        }
        mPaint=null;
        System.gc();

    }
    private void releaseDrawable(Drawable drawable){
    }

    private void init(Context context, AttributeSet attrs) {
        DEFAULT_SEARCH_ICON=context.getResources().getDrawable(R.drawable.icon_search);
        DEFAULT_DEL_ICON=context.getResources().getDrawable(R.drawable.icon_delete);
        DEFAULT_HINT_TEXT_COLOR=context.getResources().getColor(R.color.color_hint);
        // Seeds the hint size from the android textSize attribute; parseAttrs can still replace it
        // with the styled hint dimension.
        mHintTextSize=(attrs != null)
                ? attrs.getAttributeFloatValue(XML_NAMESPACE, XML_KEY_TEXTSIZE, DEFAULT_TEXTSIZE)
                : DEFAULT_TEXTSIZE;
        mHintTextColor=DEFAULT_HINT_TEXT_COLOR;
        mSearchIcon=DEFAULT_SEARCH_ICON;
        mDelIcon=DEFAULT_DEL_ICON;
        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException
        // here, in parseAttrs and in setSearchDrawable.
        mSearchBmp=((BitmapDrawable)mSearchIcon).getBitmap();
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_search_view_bg));

        // Attributes are parsed before getDefaultPaint so the paint picks up the final hint colour
        // and size.
        if (attrs != null) {
            parseAttrs(context, attrs);
        }
        getDefaultPaint();
        setSingleLine(true);
        setPadding(DEFAULT_PADDING);
        setOnTextChangedListener();
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        // Styleable indices as used below: 0 hint string, 1 hint colour, 2 hint size, 3 search
        // drawable, 4 delete drawable.
        TypedArray mTypedArr = context.obtainStyledAttributes(attrs, R.styleable.SearchViewStyleable);

        Drawable searchDr = mTypedArr.getDrawable(3);
        Drawable delDr=mTypedArr.getDrawable(4);

        searchDr=((searchDr==null) ? DEFAULT_SEARCH_ICON : searchDr);
        mSearchIcon=searchDr;
        delDr=((delDr==null) ? DEFAULT_DEL_ICON : delDr);
        mDelIcon=delDr;

        // drawSearchHint draws mSearchBmp into its own rectangle, so these bounds do not change
        // the drawn icon size.
        mSearchIcon.setBounds(0, 0, DEFAULT_SEARCH_ICON_SIZE, DEFAULT_SEARCH_ICON_SIZE);
        mSearchBmp=((BitmapDrawable)mSearchIcon).getBitmap();

        float hintSize=mTypedArr.getDimension(2, mHintTextSize);
        int hintColor=mTypedArr.getColor(1, DEFAULT_HINT_TEXT_COLOR);
        mHintTextSize=hintSize;
        mHintTextColor=hintColor;

        String hintContent=mTypedArr.getString(0);
        // An empty hint becomes null, so drawSearchHint measures it as width 0 and draws only the
        // icon.
        hintContent=(TextUtils.isEmpty(hintContent)?null:hintContent);
        mHint=hintContent;

        mTypedArr.recycle();
    }

    /**
     * Keeps 20 px on the left, top and bottom and sets only the right padding.
     */
    public void setPadding(int paddingRight){
        setPadding(DEFAULT_PADDING, DEFAULT_PADDING, paddingRight, DEFAULT_PADDING);
    }
    private void setOnTextChangedListener() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(needClear){
                    setTextClearButton();
                }
            }
        });
    }

    private void setTextClearButton(){
        // Sizing uses the measured height, so before the first measure pass the icon gets zero
        // bounds; at 100 px height it becomes 60 by 60.
        if(getText().length()==0){
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }else{
            mDelIcon.setBounds(0, 0, (int)(getMeasuredHeight()*DEL_RATIO), (int)(getMeasuredHeight()*DEL_RATIO));
            setCompoundDrawables(null, null,mDelIcon, null);
            setCompoundDrawablePadding(HINT_SEARCH_PADDING*3);
        }
    }
    /**
     * One paint serves both the scaled search bitmap and the hint text, carrying the hint colour
     * and size.
     */
    private void getDefaultPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(mHintTextColor);
        mPaint.setTextSize(mHintTextSize);
    }

    /**
     * Does not invalidate; the new icon appears on the next draw.
     */
    public void setSearchDrawable(Drawable drawable) {
        mSearchIcon = drawable;
        mSearchBmp = ((BitmapDrawable) mSearchIcon).getBitmap();
    }
    public void setDeleteDrawable(Drawable drawable) {
        mDelIcon =drawable;
    }
    /**
     * Overload taking String, separate from EditText's CharSequence hint; it only stores the text
     * that drawSearchHint paints.
     */
    public void setHint(String hint) {
        mHint = hint;
    }

    /**
    * setNeedShowClearButton
    *
    * @param needShow default true
    */
    public void setNeedShowClearButton(boolean needShow) {
        this.needClear =needShow;
    }

    public void setHintStyle(HINT_STYLE style) {
        mHintStyle = style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSearchHint(canvas);
    }

    /**
     * Lays out icon and hint as one block: the icon is a square 0.8 times the font height,
     * followed by the gap and the hint text.
     */
    private void drawSearchHint(Canvas canvas) {
        if (getText().length() == 0) {
            float textWidth = TextUtils.isEmpty(mHint) ? 0f : mPaint.measureText(mHint);
            float iconWidth = getTextHeight(mPaint) *0.8f;
            float hintWidth = textWidth + iconWidth+HINT_SEARCH_PADDING;
            float hintHeight = iconWidth;
            float dx_icon = 0, dy_icon = 0;
            if (mHintStyle == HINT_STYLE.CENTER) {
                // Centres the whole block: width 600, text 200 and icon 48 give a block of 258 and
                // a left edge of 171.
                dx_icon = (getMeasuredWidth() - hintWidth) / 2f;
                dy_icon = (getMeasuredHeight() - hintHeight) / 2f;
            }
            if (mHintStyle == HINT_STYLE.LEFT) {
                // LEFT starts the icon at a fixed 20 px from the left, matching DEFAULT_PADDING.
                dx_icon = 20f;
                dy_icon = (getMeasuredHeight() - hintHeight) / 2f;
            }
            if (mSearchBmp != null) {
                canvas.drawBitmap(mSearchBmp, new Rect(0, 0, mSearchBmp.getWidth(), mSearchBmp.getHeight()),
                                 new RectF(dx_icon, dy_icon, dx_icon + hintHeight, dy_icon + hintHeight), mPaint);
            }
            float dx_hint = dx_icon + iconWidth+HINT_SEARCH_PADDING;
            // With height 100, top -40 and bottom 10: (100 - 10 - 40) / 2 + 40 = 65, truncated to
            // int.
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // vertically centred text baseline
            float baseline = (int) ((getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
            if (!TextUtils.isEmpty(mHint)) {
                canvas.drawText(mHint, dx_hint, baseline, mPaint);
            }
        }
    }

    /**
     * Full line height from font top to bottom; it also sets the icon size.
     */
    private float getTextHeight(Paint paint){
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(needClear){
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                float y = event.getY();
                // Hit box assumes the clear icon sits at the right edge inside the 20 px padding:
                // width 500 and height 100 give x 420 to 480 and y 20 to 80.
                float DelSize=getMeasuredHeight()*DEL_RATIO;
                float rangeRight=getMeasuredWidth()-DEFAULT_PADDING;
                float rangeLeft=rangeRight-DelSize;
                float rangeTop=(getMeasuredHeight()-DelSize)/2;
                float rangeBottom=rangeTop+DelSize;
                boolean in_range=((x > rangeLeft) && (x < rangeRight) && (y > rangeTop) && (y < rangeBottom));
                if(in_range){
                    // Clearing fires the text watcher, which removes the clear icon again.
                    this.setText("");
                }
            }
        }
        // Always passes the event on, so cursor and focus handling still happen after a clear.
        return super.onTouchEvent(event);
    }

}
