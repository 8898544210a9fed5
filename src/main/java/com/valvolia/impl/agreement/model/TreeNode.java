/*
 * Node of the checkbox tree that TreeCheckboxView builds and walks: state is set on whole subtrees
 * and rolled up into parents, and direction sets how a node's children are laid out.
 */
package com.valvolia.impl.agreement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 树数据点
 */
public class TreeNode {
    //id
    public String id;

    //选择状态，分别为未选、选中、部分选中——向上汇总（子节点全部选中则为选中，全部未选则为未选，否则为部分选中）
    public enum State {
        UNCHECKED, CHECKED, INDETERMINATE
    }
    public State state = State.UNCHECKED;


    //方向（垂直、水平）——决定子节点的排列方向
    public enum Direction {
        VERTICAL, HORIZONTAL
    }
    public Direction direction = Direction.VERTICAL;
    public String content;

    //子节点集合
    public List<TreeNode> children = new ArrayList<>();

    //判断是否为叶子节点
    public boolean isLeaf() {
        return children.isEmpty();
    }

    //父节点
    public TreeNode parent;

    /**
     * Leaves content null and direction VERTICAL; parent is set by TreeCheckboxView, not here.
     */
    public TreeNode(String id) {
        this.id = id;
    }

    public TreeNode(String id, String content, Direction direction) {
        this.id = id;
        this.content = content;
        this.direction = direction;
    }
}
