/*
 * Holds one tracking template as an id, a databaseId and a name, plus a toString that prints all
 * three.
 */
package net.obrilin.inspect.Model.Materialization;

public class TrackingTemplate {
    public long id;
    public long databaseId;
    public String name;

    /**
     * Sets databaseId and name only, so id stays at its default of 0.
     */
    public TrackingTemplate(long databaseId, String name) {
        this.databaseId = databaseId;
        this.name = name;
    }

    public TrackingTemplate(long id, long databaseId, String name) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
    }

    public TrackingTemplate() {
    }


    @Override
    public String toString() {
        return "TrackingTemplate{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                '}';
    }
}
