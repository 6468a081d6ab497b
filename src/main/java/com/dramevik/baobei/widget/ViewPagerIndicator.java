/*
 * Draws a horizontal row of dot images that marks one selected position out of a count, for
 * example the current page of a pager. The count, size, spacing and the two drawables come from
 * XML attributes in the two-argument constructor. initViews builds one ImageView for each dot and
 * then selects the first one. setCurrentPosition repaints every dot with the normal drawable and
 * the selected dot with the selected one, and next and previous step through it. When the count
 * changes, call setCount and then initViews, so that the image list matches the new count before
 * any position is set.
 */
package com.dramevik.baobei.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewPagerIndicator extends LinearLayout {
	private Context mContext;
	private int indicatorImageWidth;  //指示点图片的宽度
	private int indicatorImageHeight; //指示点图片的高度
	private int indicatorMargin;      //指示点之间的间隔
	/**
	 * A count of 0 means no dots are built, either from XML or by initViews.
	 */
	private int indicatorCount = 0;   //指示点的个数
	private int currentPositoin = 0;  //当前位置
	
	private Drawable indicatorNormalDrawable;   //指示点未选中图片的Drawable
	private Drawable indicatorSelectedDrawable; //指示点选中图片的Drawable
	/**
	 * Holds one ImageView per dot, in display order. setCurrentPosition indexes this list.
	 */
	private List<ImageView> indicatorViews = new ArrayList<ImageView>();
	public ViewPagerIndicator(Context context) {
		super(context);
		this.mContext = context;
	}

	@SuppressWarnings("deprecation")
	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Only this constructor reads the styled attributes. The other two leave the sizes at 0
		// and both drawables null. A missing attribute reads as 0, and in initViews a size of 0
		// becomes WRAP_CONTENT.
		TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);
		indicatorMargin         =(int) ta.getDimension(R.styleable.CustomIndicator_indicatorMargin, 0);
		indicatorImageWidth     =(int) ta.getDimension(R.styleable.CustomIndicator_indicatorWidth, 0);
		indicatorImageHeight    =(int) ta.getDimension(R.styleable.CustomIndicator_indicatorHeight, 0);
		indicatorCount          = ta.getInteger(R.styleable.CustomIndicator_indicatorCount, 0);
		indicatorNormalDrawable = ta.getDrawable(R.styleable.CustomIndicator_indicatorNormal);
		indicatorSelectedDrawable = ta.getDrawable(R.styleable.CustomIndicator_indicatorSelected);
		ta.recycle();
		if (indicatorCount != 0)
			initViews();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * 设置当前位置
	 */
	public void setCurrentPosition(int posi) {
		// Out-of-range values are clamped. With 5 dots, 7 becomes 4 and -2 becomes 0, so calling
		// next on the last dot stays on the last dot.
		currentPositoin = posi;
		if (currentPositoin < 0)
			currentPositoin = 0;
		if (currentPositoin > indicatorCount - 1)
			currentPositoin = indicatorCount - 1;
		// Every dot is reset first so that exactly one dot shows the selected drawable afterwards.
		for (int i = 0; i < indicatorCount; i++) {
			indicatorViews.get(i).setBackgroundDrawable(indicatorNormalDrawable);
		}
		indicatorViews.get(currentPositoin).setBackgroundDrawable(indicatorSelectedDrawable);
	}
	
	/**
	 * 显示下一个
	 */
	public void next() {
		setCurrentPosition(currentPositoin + 1);
	}

	/**
	 * 显示上一个
	 */
	public void previous() {
		setCurrentPosition(currentPositoin - 1);
	}

	/**
	 * This only records the count and moves back to the start. No views change until initViews
	 * runs.
	 */
	public void setCount(int count) {
		this.indicatorCount = count;
		currentPositoin = 0;
	}
	
	/**
	 * 初始化指示图片
	 */
	public void initViews() {
		// Clearing both the list and the child views avoids leaving leftover dots when the row is
		// rebuilt with a smaller count.
		if (indicatorViews != null) indicatorViews.clear();
		removeAllViews();
		if (indicatorCount == 0) return;
		for (int i = 0; i < indicatorCount; i++) {
			ImageView imageView = new ImageView(mContext);
			indicatorViews.add(imageView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorImageWidth == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : indicatorImageWidth, 
					indicatorImageHeight == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : indicatorImageHeight);
			// Only the dots before the last one get a right margin, so the gaps fall between dots
			// and not after the row. For example, 3 dots with a margin of 8 give two 8-pixel gaps.
			if (i != indicatorCount - 1) {
				params.rightMargin = indicatorMargin;
			}
			imageView.setLayoutParams(params);
			imageView.setBackgroundDrawable(indicatorNormalDrawable);
			addView(imageView);
		}
		setCurrentPosition(0);
	}
}
