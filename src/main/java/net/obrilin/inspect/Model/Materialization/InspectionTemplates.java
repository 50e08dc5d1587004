/*
 * Holds one inspection template as plain public fields: id, databaseId and name. toString puts all
 * three on one line.
 */
package net.obrilin.inspect.Model.Materialization;

public class InspectionTemplates {

    public long id;
    public long databaseId;
    public String name;

    public InspectionTemplates(long id, long databaseId, String name) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;

    }

    /**
     * Leaves id at its default of 0 and sets only databaseId and name.
     */
    public InspectionTemplates( long databaseId, String name) {

        this.databaseId = databaseId;
        this.name = name;

    }

    /**
     * Leaves every field at its default: both ids are 0 and name is null.
     */
    public InspectionTemplates() {


    }

    @Override
    public String toString() {
        return "InspectionTemplates{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                '}';
    }
}
