/*
 * A RecyclerView that caps its height at a pixel limit, taken from the maxHeight layout attribute
 * or set with setMaxHeight. A limit of zero or less leaves measuring as RecyclerView does it
 * normally.
 */
package com.dorlevo.powerleveling.ui.kefu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevo.powerleveling.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * No attributes are read here, so maxHeight stays 0 and no cap applies.
     */
    public MaxHeightRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    public int maxHeight;

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The dimension is converted to pixels. A missing attribute gives 0, which means no cap.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView, defStyleAttr, 0);

        // 获得定义样式里对应属性的值，如果未定义，则使用defValue
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_maxHeight, 0);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        int expandSpec = heightSpec;
        // When a cap exists, the parent's spec is replaced by AT_MOST maxHeight, so the list can
        // be shorter but never taller. Example: a parent giving EXACTLY 300 with maxHeight 500
        // lets the list measure up to 500.
        if (maxHeight > 0) {
            expandSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthSpec, expandSpec);
    }

    /**
     * The new limit is used from the next measure pass onward.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        this.invalidate();
    }
}
