/*
 * Holds one recorded value for a template field inside one inspection. It links inspection_id to
 * inspection_template_field_id and keeps the answer as a string.
 */
package net.obrilin.inspect.Model.Materialization;

public class InspectionsFieldsValues {


    public long id;
    public long databaseId;
    public long inspection_id; // Inspection ID
    public long inspection_template_field_id;  // Field ID
    /**
     * Stored as text whatever the field's type, so numbers or choices must be converted by the
     * caller.
     */
    public String value;


    public InspectionsFieldsValues(long id, long databaseId, long inspection_id, long inspection_template_field_id, String value) {
        this.id = id;
        this.databaseId = databaseId;
        this.inspection_id = inspection_id;
        this.inspection_template_field_id = inspection_template_field_id;
        this.value = value;
    }



    /**
     * Same as the full constructor, except that id stays at its default of 0.
     */
    public InspectionsFieldsValues(long databaseId, long inspection_id, long inspection_template_field_id, String value) {

        this.databaseId = databaseId;
        this.inspection_id = inspection_id;
        this.inspection_template_field_id = inspection_template_field_id;
        this.value = value;

    }


    public InspectionsFieldsValues() {
    }

    @Override
    public String toString() {
        return "InspectionsFieldsValues{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", inspection_id=" + inspection_id +
                ", inspection_template_field_id=" + inspection_template_field_id +
                ", value='" + value + '\'' +
                '}';
    }
}
