/*
 * Holds a template's two ids, its name and an inspection count, each stored exactly as the
 * constructor receives it.
 */
package net.obrilin.inspect.Classes;

public class InspectionTemplateRow {
    public long id;
    public long databaseId;
    public String name;
    public int numInspections;

    public InspectionTemplateRow(long id, long databaseId, String name, int numInspections) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.numInspections = numInspections;
    }
}
