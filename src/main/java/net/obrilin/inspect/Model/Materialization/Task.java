package net.obrilin.inspect.Model.Materialization;

import net.obrilin.inspect.Model.Materialization.Others.TreeLinearLayoutNode;

/**
 * A task type, or a category grouping task types. Inherits id, name and childs from
 * TreeLinearLayoutNode, so it can be a node in that tree. A node that is not selectable shows no
 * checkbox in the tree.
 */
public class Task extends TreeLinearLayoutNode {
    private boolean selectable = true;

    public Task(long id, String name) {
        super(id, name);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
