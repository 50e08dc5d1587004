/*
 * Holds one trap category as an id, a databaseId, a name and a description, plus a toString that
 * prints all four.
 */
package net.obrilin.inspect.Model.Materialization;

public class TrackingTrapCategory {
    public long id;
    public long databaseId;
    public String name;
    public String description;

    /**
     * Sets every field except id, which stays at its default of 0.
     */
    public TrackingTrapCategory(long databaseId, String name, String description) {
        this.databaseId = databaseId;
        this.name = name;
        this.description = description;
    }

    public TrackingTrapCategory(long id, long databaseId, String name, String description) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.description = description;
    }

    public TrackingTrapCategory() {
    }


    @Override
    public String toString() {
        return "TrackingTrapCategory{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
