/*
 * Shows three states on a CheckBox by swapping its button icon: checked, unchecked, and an
 * in-between state that keeps the unchecked flag but has its own icon. TreeCheckboxView drives it
 * through setTriState after every tree change and reads isChecked after a click to pick the new
 * state.
 */
package com.valvolia.impl.agreement.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.hl.base.view.HLSizeAdapter;
import com.valvolia.impl.agreement.R;
import com.valvolia.impl.agreement.model.TreeNode;

/**
 * @Description: 自定义视图——继承与CheckBox（复选框）
 */
public class TriStateCheckBox extends CheckBox {
    private TreeNode.State state = TreeNode.State.UNCHECKED;
    private Drawable checked;
    private Drawable unchecked;
    private Drawable selected;
    private int iconSize;
    private HLSizeAdapter adapter;

    public TriStateCheckBox(Context context, HLSizeAdapter hlSizeAdapter) {
        super(context);
        adapter = hlSizeAdapter;
        setPadding(adapter.realSize(20), 0, 0, 0);
        iconSize = adapter.realSize(30);
        // All three icons are wrapped at the same iconSize, so the button area keeps its size when
        // the icon is swapped.
        checked = new FixedSizeDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cb_checked), iconSize, iconSize);
        unchecked = new FixedSizeDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cb_unchecked), iconSize, iconSize);
        selected = new FixedSizeDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cb_selected), iconSize, iconSize);
    }

    // 设置三态
    public void setTriState(TreeNode.State state) {
        this.state = state;
        if (state == TreeNode.State.CHECKED) {
            setChecked(true);
            setButtonDrawable(checked);
        } else if (state == TreeNode.State.UNCHECKED) {
            setChecked(false);
            setButtonDrawable(unchecked);
        } else {
            // The in-between state reports isChecked false, so a click toggles it to checked.
            setChecked(false);
            setButtonDrawable(selected);
        }
    }

    // 获取三态
    public TreeNode.State getTriState() {
        return state;
    }
}
