/*
 * Holds one field of an inspection template. inspection_template_id links it to its template. The
 * field's type and its list of available values are kept as raw strings, and nothing in the class
 * parses or checks them.
 */
package net.obrilin.inspect.Model.Materialization;

/**
 * Field definition belonging to an inspection template
 */

public class InspectionTemplatesFields {


    public long id;
    public long databaseId;
    public long inspection_template_id; // Inspection template ID
    public String name;         // Field Name
    public String type;         // Field Type
    /**
     * Kept as one unparsed string whatever type holds, so a reader must split or interpret it.
     */
    public String avaiable_values;  // Field Available values


    public InspectionTemplatesFields(long id, long databaseId, long inspection_template_id, String name, String type, String avaiable_values) {
        this.id = id;
        this.databaseId = databaseId;
        this.inspection_template_id = inspection_template_id;
        this.name = name;
        this.type = type;
        this.avaiable_values = avaiable_values;
    }



    /**
     * Same as the full constructor, except that id stays at its default of 0.
     */
    public InspectionTemplatesFields(long databaseId, long inspection_template_id, String name, String type, String avaiable_values) {

        this.databaseId = databaseId;
        this.inspection_template_id = inspection_template_id;
        this.name = name;
        this.type = type;
        this.avaiable_values = avaiable_values;

    }

    /**
     * Leaves all ids at 0 and all strings null.
     */
    public InspectionTemplatesFields() {
    }

    @Override
    public String toString() {
        return "InspectionTemplatesFields{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", inspection_template_id=" + inspection_template_id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", avaiable_values='" + avaiable_values + '\'' +
                '}';
    }
}
