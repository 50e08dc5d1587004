/*
 * Holds a tracking template's two ids, its name and a tracking count, stored as passed.
 */
package net.obrilin.inspect.Classes;

public class TrackingTemplateRow {
    public long id;
    public long databaseId;
    public String name;
    public int numTrackings;

    public TrackingTemplateRow(long id, long databaseId, String name, int numTrackings) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.numTrackings = numTrackings;
    }
}
