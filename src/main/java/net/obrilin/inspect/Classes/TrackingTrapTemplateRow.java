/*
 * Holds a trap template's two ids, its name and an inspection count, stored as passed.
 */
package net.obrilin.inspect.Classes;

public class TrackingTrapTemplateRow {
    public long id;
    public long databaseId;
    public String name;
    public int numInspections;

    public TrackingTrapTemplateRow(long id, long databaseId, String name, int numInspections) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.numInspections = numInspections;
    }
}
