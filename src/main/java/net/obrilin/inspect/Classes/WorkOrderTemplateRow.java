/*
 * Pairs a work order template id with its name; both fields start at their defaults.
 */
package net.obrilin.inspect.Classes;

public class WorkOrderTemplateRow {
    public long id;
    public String name;
}
