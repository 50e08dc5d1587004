/*
 * Holds a trap category's two ids, its name and a trap count, stored as passed.
 */
package net.obrilin.inspect.Classes;

public class TrackingTrapCategoryRow {
    public long id;
    public long databaseId;
    public String name;
    public int numTraps;

    public TrackingTrapCategoryRow(long id, long databaseId, String name, int numTraps) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.numTraps = numTraps;
    }
}
