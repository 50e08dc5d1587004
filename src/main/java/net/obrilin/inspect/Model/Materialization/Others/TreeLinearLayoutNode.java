package net.obrilin.inspect.Model.Materialization.Others;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the trees shown by TreeLinearLayout: an id, the name shown, and its child nodes.
 */
public class TreeLinearLayoutNode {
    public long id;
    public String name;
    public List<TreeLinearLayoutNode> childs = new ArrayList<>();

    public TreeLinearLayoutNode(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
