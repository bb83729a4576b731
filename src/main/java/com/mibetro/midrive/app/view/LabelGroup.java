/*
 * Lays out label text views in left-to-right rows that wrap onto new rows, and fills itself with
 * styled labels from a list of strings. onMeasure adds child widths plus itemSpacing along each
 * row, and row heights plus lineSpacing down the rows, to get the content size. measureWidth and
 * measureHeight then reconcile that size with the parent's measure spec. onLayout places the
 * children by walking them again and wrapping whenever a child would cross the right padding.
 * setDetailLabel and setListLabel each replace every child with one TextView per string, and
 * differ only in padding, colour and background.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.List;

public class LabelGroup extends ViewGroup {
    private int maxLines = 3;
    /**
     * Horizontal gap in pixels between neighbouring labels in a row; lineSpacing is the vertical
     * gap between rows, and both are used by onMeasure and onLayout.
     */
    private int itemSpacing = 30;
    private int lineSpacing = 30;
    private int maxWidth;

    public LabelGroup(Context context) {
        super(context);
    }

    public LabelGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * EXACTLY takes the spec size as it is; otherwise the result is content height plus vertical
     * padding, capped by the spec under AT_MOST. For example, AT_MOST 100 with 110 needed and no
     * padding gives 100. The result is never below the suggested minimum height.
     */
    private int measureHeight(int measureSpec, int heightNeeded) {
        int result = 0;
        // 获取测量模式MeasureSpec
        int modelHeight = MeasureSpec.getMode(measureSpec);
        // 获取测量大小MeasureSpec
        int sizeHeight = MeasureSpec.getSize(measureSpec);

        // 如果测量方式是MeasureSpec.EXACTLY 固定值模式
        if (modelHeight == MeasureSpec.EXACTLY) {
            result = sizeHeight;
        } else {
            // 根据孩子节点计算出来的大小
            result = heightNeeded + getPaddingTop() + getPaddingBottom();
            if (modelHeight == MeasureSpec.AT_MOST) {
                //取最小值
                result = Math.min(result, sizeHeight);
            }
        }
        //设置最小高度
        result = Math.max(result, getSuggestedMinimumHeight());
        return result;
    }

    /**
     * Follows the same rules as measureHeight, applied to the width with horizontal padding.
     */
    private int measureWidth(int measureSpec, int widthNeeded) {
        int result;
        int modeHeight = MeasureSpec.getMode(measureSpec);
        int sizeHeight = MeasureSpec.getSize(measureSpec);

        if (modeHeight == MeasureSpec.EXACTLY) {
            //如果是固定的宽度，那就不需要考虑子View的大小问题
            result = sizeHeight;
        } else {
            //否则根据子View计算出来的大小确定，最大值模式下不超过给定大小
            result = widthNeeded + getPaddingLeft() + getPaddingRight();
            if (modeHeight == MeasureSpec.AT_MOST) {
                result = Math.min(result, sizeHeight);
            }
        }
        result = Math.max(result, getSuggestedMinimumWidth());

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = getPaddingLeft();//初始childLeft值
        int childTop = getPaddingTop();//初始childTop值
        // The row width is the view's laid-out width, so wrapping follows the final size rather
        // than the measured content.
        int maxWidth = r - l;

        int lineHeight = 0;

        int viewCount = getChildCount();

        //遍历子View
        for (int i = 0; i < viewCount; i++) {
            View childView = getChildAt(i);

            //如果去掉左右pading后剩余的宽度小于view的宽度，则进行换行
            if ((maxWidth < childLeft + childView.getMeasuredWidth() + getPaddingRight())) {
                //left重置
                childLeft = getPaddingLeft();
                //top增加
                childTop += (lineSpacing + lineHeight);
                lineHeight = 0;
            }

            //布局左边
            int lc = childLeft;
            //布局顶边
            int tc = childTop;
            // 布局右边
            int rc = childLeft + childView.getMeasuredWidth();
            // 布局底边
            int bc = childTop + childView.getMeasuredHeight();

            //布局子View
            childView.layout(lc, tc, rc, bc);

            //重设childLeft
            childLeft += childView.getMeasuredWidth() + itemSpacing;

            //调整当前行最大高度
            lineHeight = Math.max(lineHeight, childView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myHeight = 0;

        //记录当前行的宽度
        int lineWidth = 0;
        //记录当前行的最大高度
        int lineHeight = 0;


        //获取子View个数
        int viewCount = getChildCount();
        View childView = null;


        // The available row width excludes horizontal padding, while children are measured against
        // the full spec.
        int groupWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = groupWidth - getPaddingLeft() - getPaddingRight();

        int maxLineWidth = 0;
        boolean firstItem = true;


        for (int i = 0; i < viewCount; i++) {
            childView = getChildAt(i);

            //测量子View的宽和高
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            // Spacing is added before every child but the first, including one that then wraps;
            // the reset in the else branch discards it.
            if (!firstItem) {
                lineWidth += itemSpacing;
            } else {
                firstItem = false;
            }
            //确定当前ViewGroup占用的宽和高
            //如果子View加起来的宽度未超出容器宽度
            if (width > lineWidth + childView.getMeasuredWidth()) {
                //获得当前行的宽度
                lineWidth += childView.getMeasuredWidth();
                //取当前行子View最大高度
                lineHeight = Math.max(lineHeight, childView.getMeasuredHeight());
            } else {

                //超出容器宽度则换行,累计高度加上换行间距和当前行高度
                myHeight += (lineSpacing + lineHeight);
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                //重置宽度
                lineWidth = 0;
                //重置行高
                lineHeight = 0;

                firstItem = false;

                //因为换行了,当前View的宽和高也没被统计,需要添加一次
                lineWidth += childView.getMeasuredWidth();
                //同理最大高度也应该重置
                lineHeight = Math.max(lineHeight, childView.getMeasuredHeight());
            }

            //最后一个View没办法回到if,else块里,所以也需要单独加一次
            if (i == viewCount - 1) {
                myHeight += lineHeight;
            }
        }

        // The content width is the widest row, which is 260 in the example.
        int w = measureWidth(widthMeasureSpec, Math.max(maxLineWidth, lineWidth));
        //保存当前ViewGroup的宽度和高度
        setMeasuredDimension(w,
                measureHeight(heightMeasureSpec, myHeight));
    }

    /**
     * Each call removes all children first, so labels never pile up. An empty list leaves the
     * group empty, and a null list throws NullPointerException in the for-each.
     */
    public void setDetailLabel(List<String> list) {
        removeAllViews();
        for (String item : list) {
            TextView textView = new TextView(getContext());
            textView.setText(item);
            // Uses 10 dp horizontal padding, where setListLabel uses 16 dp.
            textView.setPadding((int) DensityUtils.dpToPx(getResources(), 10f), 0, (int) DensityUtils.dpToPx(getResources(), 10f), 0);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setCompoundDrawablePadding(10);
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.ic_feed_label), null, null, null);
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_feed_detail_label));
            textView.setGravity(Gravity.CENTER);
            addView(textView);
        }
    }

    /**
     * Follows the same replacement rules as setDetailLabel, with wider padding, the primary text
     * colour and a different background.
     */
    public void setListLabel(List<String> list) {
        removeAllViews();
        for (String item : list) {
            TextView textView = new TextView(getContext());
            textView.setText(item);
            textView.setPadding((int) DensityUtils.dpToPx(getResources(), 16f), 0,  (int) DensityUtils.dpToPx(getResources(), 16f), 0);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setCompoundDrawablePadding(10);
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.ic_feed_label), null, null, null);
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_feed_label));
            textView.setGravity(Gravity.CENTER);
            addView(textView);
        }
    }
}
