package net.obrilin.inspect.Model.Materialization;

import net.obrilin.inspect.Model.Materialization.Others.TreeLinearLayoutNode;

/**
 * A task resource. Inherits id, name and childs from TreeLinearLayoutNode, so it can be a node in
 * that tree.
 */
public class Resource extends TreeLinearLayoutNode {
    public Resource(long id, String name) {
        super(id, name);
    }
}
