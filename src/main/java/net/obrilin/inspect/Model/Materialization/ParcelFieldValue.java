/*
 * Holds one named value attached to a parcel. It keeps the field name, the template name and the
 * field type as text rather than as ids, so a row can be read without looking up a template.
 * Everything, the value included, is a string.
 */
package net.obrilin.inspect.Model.Materialization;

public class ParcelFieldValue {


    public long id;
    public long databaseId;

    public long parcel_id;      // Parcel ID
    public String field_name;   // Field Name
    public String field_value;  // Value
    public String template_name; // template name
    /**
     * The type is free text and is not checked against field_value.
     */
    public String field_type;   // Field type

    public ParcelFieldValue(long id, long databaseId, long parcel_id, String field_name, String field_value, String template_name, String field_type) {
        this.id = id;
        this.databaseId = databaseId;
        this.parcel_id = parcel_id;
        this.field_name = field_name;
        this.field_value = field_value;
        this.template_name = template_name;
        this.field_type = field_type;
    }

    /**
     * The parameters follow the full constructor's order with id dropped (template_name before
     * field_type), and id stays at its default of 0.
     */
    public ParcelFieldValue(long databaseId, long parcel_id, String field_name, String field_value, String template_name,String field_type) {

        this.databaseId = databaseId;
        this.parcel_id = parcel_id;
        this.field_name = field_name;
        this.field_value = field_value;
        this.template_name = template_name;
        this.field_type = field_type;

    }


    /**
     * Leaves both ids and parcel_id at 0 and all strings null.
     */
    public ParcelFieldValue() {
    }



    @Override
    public String toString() {
        return "ParcelFieldValue{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", parcel_id=" + parcel_id +
                ", field_name='" + field_name + '\'' +
                ", field_value='" + field_value + '\'' +
                ", template_name='" + template_name + '\'' +
                ", field_type='" + field_type + '\'' +
                '}';
    }
}
