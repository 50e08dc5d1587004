package net.obrilin.inspect.Utils.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.Materialization.Others.TreeLinearLayoutNode;
import net.obrilin.inspect.Model.Materialization.Task;
import net.obrilin.inspect.R;

/**
 * A LinearLayout holding a checkable tree (AndroidTreeView) of TreeLinearLayoutNode items, such as
 * resources, ubications or task types. Nodes whose id is in the given selected list start ticked,
 * with their parents opened so they show. Each populateTree call replaces the previous tree.
 */
public class TreeLinearLayout extends LinearLayout {

    private AndroidTreeView treeView;
    private TreeNodeHolder.OnSelectNodeListener onSelectNodeListener;

    /**
     * Hands the node holders' reports to whichever listener is set at the time.
     */
    private final TreeNodeHolder.OnSelectNodeListener selectionForwarder = new TreeNodeHolder.OnSelectNodeListener() {
        @Override
        public void onSelectNode(List<TreeNode> selectedNodes) {
            if (onSelectNodeListener != null) {
                onSelectNodeListener.onSelectNode(selectedNodes);
            }
        }
    };

    public TreeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any number of nodes can be ticked.
     */
    public void populateTree(List<? extends TreeLinearLayoutNode> nodes, List<Long> selected) {
        buildTree(nodes, selected, true);
    }

    /**
     * With multipleSelection false at most one task can be ticked. Tasks marked not selectable
     * (the category nodes) get no checkbox.
     */
    public void populateTree(List<Task> tasks, List<Long> selected, boolean multipleSelection) {
        buildTree(tasks, selected, multipleSelection);
    }

    public List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();
        if (treeView != null) {
            for (TreeNode node : treeView.getSelected()) {
                ids.add(((TreeLinearLayoutNode) node.getValue()).id);
            }
        }
        return ids;
    }

    public void setOnSelectNodeListener(TreeNodeHolder.OnSelectNodeListener onSelectNodeListener) {
        this.onSelectNodeListener = onSelectNodeListener;
    }

    private void buildTree(List<? extends TreeLinearLayoutNode> nodes, List<Long> selected, boolean multipleSelection) {
        TreeNode root = TreeNode.root();
        for (TreeLinearLayoutNode node : nodes) {
            root.addChild(createNode(node, selected, multipleSelection));
        }

        treeView = new AndroidTreeView(getContext(), root);
        // Indents each level's children
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyle);
        treeView.setSelectionModeEnabled(true);

        removeAllViews();
        addView(treeView.getView());
    }

    /**
     * A node is opened when one of its descendants starts ticked.
     */
    private TreeNode createNode(TreeLinearLayoutNode value, List<Long> selected, boolean multipleSelection) {
        TreeNode node = new TreeNode(value);
        node.setViewHolder(new TreeNodeHolder(getContext(), multipleSelection, selectionForwarder));
        if (value instanceof Task) {
            node.setSelectable(((Task) value).isSelectable());
        }
        node.setSelected(node.isSelectable() && selected.contains(value.id));

        for (TreeLinearLayoutNode child : value.childs) {
            TreeNode childNode = createNode(child, selected, multipleSelection);
            node.addChild(childNode);
            if (childNode.isSelected() || childNode.isExpanded()) {
                node.setExpanded(true);
            }
        }
        return node;
    }
}
