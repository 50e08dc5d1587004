/*
 * Names a node of the tree kept by TreeLinearLayoutNode, adding only a toString that prints its
 * inherited id, name and childs.
 */
package net.obrilin.inspect.Model.Materialization;

import net.obrilin.inspect.Model.Materialization.Others.TreeLinearLayoutNode;

public class Ubication extends TreeLinearLayoutNode {
    public Ubication(long id, String name) {
        super(id, name);
    }

    @Override
    public String toString() {
        return "Ubication{" +
                "id=" + this.id +
                ", name='" + this.name + '\'' +
                ", childs=" + this.childs +
                '}';
    }
}
