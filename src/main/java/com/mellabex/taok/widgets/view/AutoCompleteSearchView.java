/*
 * Extends AutoCompleteTextView so that, while the text is empty, onDraw paints a search bitmap and
 * an optional hint string itself, either centred or from the left edge. While text is present, a
 * delete icon sits as the right compound drawable. init loads the default icons and colour, lets
 * XML styleable attributes override them, builds the hint Paint from the result, and then installs
 * single-line mode, padding and a TextWatcher. The watcher and onTouchEvent both depend on
 * needClear: the watcher shows or hides the delete icon after every edit, and onTouchEvent clears
 * the text when an ACTION_UP lands where that icon is drawn.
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
import android.widget.AutoCompleteTextView;

import com.mellabex.taok.R;

public class AutoCompleteSearchView extends AutoCompleteTextView {
	/*
	 * SearchView,EditText的扩展，在edittext输入正文没有正文时，显示"请输入关键字"提示框 为了适应
	 * 需求，做以下改造： 1.hint左右对齐居中。可以选择靠左或居中对齐。默认居中； 2.icon重新绘制 3.添加清除正文icon，点击后
	 * 清空text正文
	 */
	private static final String XML_NAMESPACE = "http://schemas.android.com/apk/res/android";
	private static final String XML_KEY_TEXTSIZE = "textSize";
	private static final float DEFAULT_TEXTSIZE = 54;
	/**
	 * Square bounds given to an XML search icon; drawSearchHint scales mSearchBmp into its own
	 * rectangle, so these bounds do not size the painted icon.
	 */
	private static final int DEFAULT_SEARCH_ICON_SIZE = 240;
	/**
	 * Gap in pixels between the painted search icon and the hint text.
	 */
	private static final int HINT_SEARCH_PADDING = 10;

	private Drawable DEFAULT_DEL_ICON;
	private Drawable DEFAULT_SEARCH_ICON;
	private int DEFAULT_HINT_TEXT_COLOR;
	/**
	 * Used as the left, top and bottom padding, as the delete icon's inset from the right edge in
	 * the touch test, and, plus half of itself, as the compound drawable padding.
	 */
	private static final int DEFAULT_PADDING = 20;
	/**
	 * Delete icon side as a fraction of the measured height; onTouchEvent uses the same ratio so
	 * that its hit box matches the icon.
	 */
	private static final float DEL_RATIO = 0.6f;

	private String mHint;
	private float mHintTextSize;
	private int mHintTextColor;

	private Drawable mSearchIcon;
	private Drawable mDelIcon;
	/**
	 * Taken from mSearchIcon each time that field is assigned, so every search icon must be a
	 * BitmapDrawable or the cast throws.
	 */
	private Bitmap mSearchBmp;
	private Paint mPaint;
	/**
	 * Gates both the toggling of the delete icon and the tap-to-clear test.
	 */
	private boolean needClear = true;

	private HINT_STYLE mHintStyle = HINT_STYLE.CENTER;

	public static enum HINT_STYLE {
		CENTER, LEFT
	}

	public AutoCompleteSearchView(Context context) {
		super(context);
		init(context, null);
	}

	public AutoCompleteSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AutoCompleteSearchView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Drops the bitmap and paint references and requests a collection; drawSearchHint uses mPaint
	 * whenever the text is empty, so this belongs after the view's last draw.
	 */
	public void clearMemory() {
		releaseDrawable(DEFAULT_DEL_ICON);
		releaseDrawable(DEFAULT_SEARCH_ICON);
		releaseDrawable(mSearchIcon);
		releaseDrawable(mDelIcon);
		if (mSearchBmp != null) {
			mSearchBmp = null;
		}
		mPaint = null;
		System.gc();
	}

	private void releaseDrawable(Drawable draw) {
	}

	private void init(Context context, AttributeSet attrs) {
		DEFAULT_SEARCH_ICON = context.getResources().getDrawable(
				R.drawable.icon_search);
		DEFAULT_DEL_ICON = context.getResources().getDrawable(R.drawable.icon_delete);
		DEFAULT_HINT_TEXT_COLOR = context.getResources().getColor(
				R.color.color_hint);
		// When attrs exist, parseAttrs later replaces this value with the styleable hintSize.
		mHintTextSize = attrs != null ? attrs.getAttributeFloatValue(XML_NAMESPACE,
				XML_KEY_TEXTSIZE, DEFAULT_TEXTSIZE) : DEFAULT_TEXTSIZE;
		mHintTextColor = DEFAULT_HINT_TEXT_COLOR;
		mSearchIcon = DEFAULT_SEARCH_ICON;
		mDelIcon = DEFAULT_DEL_ICON;
		mSearchBmp = ((BitmapDrawable) mSearchIcon).getBitmap();
		if (attrs != null)
			parseAttrs(context, attrs);
		// Built after parseAttrs so that it picks up any size and colour from XML.
		getDefaultPaint();
		setSingleLine(true);
		// Calls the one-argument overload below, giving 20px on all four sides.
		setPadding(DEFAULT_PADDING);
		setOnTextChangedListener();
	}

	/**
	 * parse attrs from xml
	 * 
	 * @param context
	 * @param attrs
	 */
	private void parseAttrs(Context context, AttributeSet attrs) {
		TypedArray mTypedArr = context.obtainStyledAttributes(attrs,
				R.styleable.SearchViewStyleable);
		Drawable searchDr = mTypedArr
				.getDrawable(R.styleable.SearchViewStyleable_searchIcon);
		Drawable delDr = mTypedArr
				.getDrawable(R.styleable.SearchViewStyleable_delIcon);
		mSearchIcon = searchDr != null ? searchDr : DEFAULT_SEARCH_ICON;
		mDelIcon = delDr != null ? delDr : DEFAULT_DEL_ICON;
		mSearchIcon.setBounds(0, 0, DEFAULT_SEARCH_ICON_SIZE,
				DEFAULT_SEARCH_ICON_SIZE);
		mSearchBmp = ((BitmapDrawable) mSearchIcon).getBitmap();
		float hintSize = mTypedArr.getDimension(
				R.styleable.SearchViewStyleable_hintSize, DEFAULT_TEXTSIZE);
		int hintColor = mTypedArr.getColor(
				R.styleable.SearchViewStyleable_hintColor,
				DEFAULT_HINT_TEXT_COLOR);
		mHintTextSize = hintSize;
		mHintTextColor = hintColor;
		String hintContent = mTypedArr
				.getString(R.styleable.SearchViewStyleable_hint);
		// An empty hint becomes null, which drawSearchHint treats as no text: width 0 and no
		// drawText.
		hintContent = TextUtils.isEmpty(hintContent) ? null : hintContent;
		mHint = hintContent;
		mTypedArr.recycle();
	}

	/**
	 * Keeps 20px on the left, top and bottom; only the right padding varies.
	 */
	public void setPadding(int paddingRight) {
		setPadding(DEFAULT_PADDING, DEFAULT_PADDING, paddingRight,
				DEFAULT_PADDING);
	}

	private void setOnTextChangedListener() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") from a delete tap, which then
				// removes the icon again.
				if (needClear) {
					setTextClearButton();
				}
			}
		});
	}

	/**
	 * need/not need to show delete button
	 */
	private void setTextClearButton() {
		if (getText().length() == 0) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			// The side is 60% of the measured height, so a 100px-tall view gets a 60×60 icon;
			// before the first measure the height is 0 and the icon gets empty bounds.
			mDelIcon.setBounds(0, 0, (int) (getMeasuredHeight() * DEL_RATIO),
					(int) (getMeasuredHeight() * DEL_RATIO));
			setCompoundDrawables(null, null, mDelIcon, null);
			// 20 + 20/2 = 30px between the text and the icon.
			setCompoundDrawablePadding(DEFAULT_PADDING + DEFAULT_PADDING / 2);
		}
	}

	private void getDefaultPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(mHintTextColor);
		mPaint.setTextSize(mHintTextSize);
	}

	/**
	 * The drawable must be a BitmapDrawable; only its bitmap is painted, scaled to the hint's icon
	 * square.
	 */
	public void setSearchDrawable(Drawable d) {
		mSearchIcon = d;
		mSearchBmp = ((BitmapDrawable) mSearchIcon).getBitmap();
	}

	public void setDeleteDrawable(Drawable d) {
		mDelIcon = d;
	}

	/**
	 * Overloads TextView.setHint(CharSequence); a String argument resolves here and only changes
	 * the painted hint, which is read at each draw.
	 */
	public void setHint(String hint) {
		this.mHint = hint;
	}

	public void setNeedShowClearButton(boolean needShow) {
		needClear = needShow;
	}

	public void setHintStyle(HINT_STYLE style) {
		this.mHintStyle = style;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSearchHint(canvas);
	}

	/**
	 * draw search hint
	 * 
	 * @param canvas
	 */
	private void drawSearchHint(Canvas canvas) {
		// Paints only while the text is empty; the icon is a square whose side is 0.8 of the
		// paint's full font height.
		if (getText().length() == 0) {
			float textWidth = TextUtils.isEmpty(mHint) ? 0 : mPaint.measureText(mHint);
			float iconWidth = getTextHeight(mPaint) * 0.8f;
			float hintWidth = textWidth + iconWidth + HINT_SEARCH_PADDING;
			float hintHeight = iconWidth;
			// If mHintStyle is null, neither branch below runs and the icon stays at 0,0.
			float dx_icon = 0;
			float dy_icon = 0;
			// Example with a font height of 70: the icon is 56 and a 200-wide hint gives hintWidth
			// 200+56+10=266; in a 500×100 view CENTER puts the icon at (117, 22) and the text at x
			// 183, while LEFT puts the icon at x 20.
			if (mHintStyle == HINT_STYLE.CENTER) {
				dx_icon = (getMeasuredWidth() - hintWidth) / 2;
				dy_icon = (getMeasuredHeight() - hintHeight) / 2;
			}
			if (mHintStyle == HINT_STYLE.LEFT) {
				dx_icon = DEFAULT_PADDING;
				dy_icon = (getMeasuredHeight() - hintHeight) / 2;
			}
			// draw search icon
			if (mSearchBmp != null) {
				// Scales the whole bitmap into the square, whatever its own pixel size.
				canvas.drawBitmap(mSearchBmp, new Rect(0, 0,
						mSearchBmp.getWidth(), mSearchBmp.getHeight()),
						new RectF(dx_icon, dy_icon, dx_icon + hintHeight, dy_icon
								+ hintHeight), mPaint);
			}
			// draw search hint
			float dx_hint = dx_icon + iconWidth + HINT_SEARCH_PADDING;
			Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
			// Centres the font's top-to-bottom box vertically: with top -56, bottom 14 and height
			// 100, (100-14-56)/2+56 = 71, truncated to an int.
			float baseline = (int) ((getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top)
					/ 2 - fontMetrics.top);
			if (!TextUtils.isEmpty(mHint))
				canvas.drawText(mHint, dx_hint, baseline, mPaint);
		}
	}

	/**
	 * Returns the full font extent, bottom minus the negative top, rather than a single glyph's
	 * height.
	 */
	private float getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.bottom - fm.top;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (needClear) {
			// Tested on every ACTION_UP, even while the text is empty and no icon is shown;
			// clearing then leaves the empty text as it is.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				final float x = event.getX();
				final float y = event.getY();
				// The hit box mirrors setTextClearButton's geometry: in a 500×100 view DelSize is
				// 60, so x must lie in (420, 480) and y in (20, 80).
				final float DelSize = getMeasuredHeight() * DEL_RATIO;
				final boolean isInnerWidth = x > getMeasuredWidth()
						- DEFAULT_PADDING - DelSize
						&& x < getMeasuredWidth() - DEFAULT_PADDING;
				final boolean isInnerHeight = y > (getMeasuredHeight() - DelSize) / 2
						&& y < (getMeasuredHeight() - DelSize) / 2 + DelSize;
				if (isInnerWidth && isInnerHeight) {
					this.setText("");
				}
			}
		}
		// Every event still reaches the superclass, so a delete tap also gets normal cursor and
		// focus handling.
		return super.onTouchEvent(event);
	}
}
