package net.obrilin.inspect.Model.Materialization;

/**
 * Represents a tracking trap template in the database.
 *
 * id: local db id
 * databaseId: the id assigned in the database
 * name: the name of the template
 */

public class TrackingTrapTemplate {
    /**
     * Local id, kept apart from databaseId, which the database assigns.
     */
    public long id;
    public long databaseId;
    public String name;

    @Override
    public String toString() {
        return "TrackingTrapTemplate{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                '}';
    }
}
