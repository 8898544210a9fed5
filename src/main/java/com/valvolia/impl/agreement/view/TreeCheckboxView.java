/*
 * Builds one checkbox per tree node, recursively, nesting each node's children in a container
 * below its box. A click sets the clicked node's whole subtree to the box's new state and
 * recomputes every ancestor from its children. It then refreshes every view of the tree, writing
 * the ids of checked boxes other than the root into selectedIds and notifying the listener. All
 * views of one tree share selectedIds, checkboxMap and the listener.
 */
package com.valvolia.impl.agreement.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hl.base.view.HLSizeAdapter;
import com.valvolia.impl.agreement.model.TreeNode;

import java.util.Map;
import java.util.Set;

/**
 * @Description: 树状结构数据视图显示布局
 */
public class TreeCheckboxView extends LinearLayout {
    private final TreeNode node;
    private final TriStateCheckBox checkBox;
    private final LinearLayout childContainer;
    private AgreementView.OnSelectedIdChangeListener listener;
    private Set<String> selectedIds;
    private HLSizeAdapter hlSizeAdapter;
    private TreeCheckboxView parentView;

    public TreeCheckboxView(Context context, TreeNode node, Map<String, TreeCheckboxView> checkboxMap, HLSizeAdapter hlSizeAdapter, Set<String> selectedIds, AgreementView.OnSelectedIdChangeListener listener) {
        this(context, node, checkboxMap, hlSizeAdapter, selectedIds, listener, null);
    }

    public TreeCheckboxView(Context context, TreeNode node, Map<String, TreeCheckboxView> checkboxMap, HLSizeAdapter hlSizeAdapter, Set<String> selectedIds, AgreementView.OnSelectedIdChangeListener listener, TreeCheckboxView parentView) {
        super(context);
        this.selectedIds = selectedIds;
        this.listener = listener;
        this.parentView = parentView;
        this.hlSizeAdapter = hlSizeAdapter;
        this.node = node;
        setOrientation(VERTICAL);

        checkBox = new TriStateCheckBox(context, this.hlSizeAdapter);
        checkBox.setText(node.content);
        this.addView(checkBox);
        // Registers this view by node id in the map shared by the whole tree, so with a repeated
        // id the later view stays in it.
        checkboxMap.put(node.id, this);

        // 点击时设置自身及子树状态，并同步父节点状态
        checkBox.setOnClickListener(v -> {
            // CompoundButton toggles isChecked before the click listener runs, so this reads the
            // new value; a box shown as in-between was unchecked and becomes CHECKED.
            TreeNode.State state = checkBox.isChecked() ? TreeNode.State.CHECKED : TreeNode.State.UNCHECKED;
            setSubtreeState(node, state);
            syncParentState(node.parent); // 更新父节点状态
            // Ancestors changed too, so the ids are refreshed from the root down.
            TreeCheckboxView top = this;
            while (top.parentView != null) top = top.parentView;
            top.updateAllView();
        });

        // 创建子节点容器
        childContainer = new LinearLayout(context);
        // The root is VERTICAL, stacking sections; sections are HORIZONTAL, so a section's items
        // sit in one row.
        childContainer.setOrientation(node.direction == TreeNode.Direction.VERTICAL
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        addView(childContainer);

        if (!node.isLeaf()) {
            for (TreeNode child : node.children) {
                // Parent links are set here, before the child view is built, so syncParentState
                // can climb from any node to the root.
                child.parent = node;
                TreeCheckboxView childView = new TreeCheckboxView(context, child, checkboxMap, hlSizeAdapter, selectedIds, listener, this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(hlSizeAdapter.realSize(30), hlSizeAdapter.realSize(10), 0, 0);
                childContainer.addView(childView, params);
            }
        }

        updateViewState();
    }

    /**
     * Refreshes this box, adds or removes its id in selectedIds to match the box, notifies the
     * listener, then repeats for every child view, so one click fires the listener once per view
     * in the tree. The root's id is no section id and stays out of selectedIds.
     */
    private void updateAllView() {
        updateViewState();
        TreeNode.State state = checkBox.isChecked() ? TreeNode.State.CHECKED : TreeNode.State.UNCHECKED;
        if(state==TreeNode.State.CHECKED && parentView != null){
            selectedIds.add(node.id);
        } else {
            selectedIds.remove(node.id);
        }
        if(listener!=null){
            listener.onSelectedIdChange(selectedIds);
        }

        if (node.isLeaf()) return;
        for (int i=0; i<childContainer.getChildCount(); i++) {
            View childView = childContainer.getChildAt(i);
            ((TreeCheckboxView) childView).updateAllView();
        }
    }


    // 递归设置子树为选中或未选中
    private void setSubtreeState(TreeNode n, TreeNode.State state) {
        n.state = state;
        for (TreeNode child : n.children) {
            setSubtreeState(child, state);
        }
    }

    // 同步父节点状态
    private void syncParentState(TreeNode parent) {
        if (parent == null) {
            updateViewState();
            return;
        }
        // An in-between child counts as neither, which forces its parent in-between. Example:
        // three children with two CHECKED and one UNCHECKED give counts 2 and 1, neither equal to
        // 3, so the parent becomes INDETERMINATE. A parent here always has at least one child.
        int checkedCount = 0;
        int uncheckedCount = 0;
        for (TreeNode child : parent.children) {
            switch (child.state) {
                case CHECKED:
                    checkedCount++;
                    break;
                case UNCHECKED:
                    uncheckedCount++;
                    break;
                case INDETERMINATE:
                    break;
            }
        }
        // 更新父节点状态
        if (checkedCount == parent.children.size()) {
            parent.state = TreeNode.State.CHECKED;
        } else if (uncheckedCount == parent.children.size()) {
            parent.state = TreeNode.State.UNCHECKED;
        } else {
            parent.state = TreeNode.State.INDETERMINATE;
        }
        // This refreshes the calling view, not the parent's; the parent view refreshes its own box
        // when it runs the next step up, and the root view's call with a null parent refreshes the
        // root, so every box on the path ends up correct.
        updateViewState();
        if (parentView != null) {
            parentView.syncParentState(parent.parent);
        }
    }

    // 更新当前View的显示状态
    public void updateViewState() {
        checkBox.setTriState(node.state);
    }

    public TriStateCheckBox getCheckBox() {
        return checkBox;
    }
}
