/*
 * Holds one incidence category as an id, a databaseId and a name, plus a toString that prints
 * those three fields.
 */
package net.obrilin.inspect.Model.Materialization;

public class TrackingIncidenceCategory {
    public long id;
    public long databaseId;
    public String name;

    /**
     * Sets databaseId and name only, so id stays at its default of 0.
     */
    public TrackingIncidenceCategory(long databaseId, String name) {
        this.databaseId = databaseId;
        this.name = name;
    }

    public TrackingIncidenceCategory(long id, long databaseId, String name) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
    }

    public TrackingIncidenceCategory() {
    }


    @Override
    public String toString() {
        return "TrackingTrapCategory{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                '}';
    }
}
