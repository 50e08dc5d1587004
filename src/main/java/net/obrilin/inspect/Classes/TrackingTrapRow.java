/*
 * Holds one trap's two ids and name plus two counts, inspections and templates, each stored
 * exactly as passed to the constructor.
 */
package net.obrilin.inspect.Classes;

public class TrackingTrapRow {
    public long id;
    public long databaseId;
    public String name;
    public int numInspections;
    public int numTemplates;

    public TrackingTrapRow(long id, long databaseId, String name, int numInspections, int numTemplates) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.numInspections = numInspections;
        this.numTemplates = numTemplates;
    }
}
