/*
 * Holds one field definition of a tracking template. tracking_template_id links it to that
 * template. Its type and available values are kept as raw strings, and a long sort_order fixes its
 * position among the template's fields.
 */
package net.obrilin.inspect.Model.Materialization;

public class TrackingTemplateField {
    public long id;
    public long databaseId;
    public long tracking_template_id;
    public String name;
    public String type;
    /**
     * One unparsed string; nothing here splits it or checks it against type.
     */
    public String available_values;
    /**
     * A long position key; this class does not enforce that it is unique within a template.
     */
    public long sort_order;

    /**
     * Takes every field but id, which stays at its default of 0.
     */
    public TrackingTemplateField(long databaseId, long tracking_template_id, String name, String type, String available_values, long sort_order) {
        this.databaseId = databaseId;
        this.tracking_template_id = tracking_template_id;
        this.name = name;
        this.type = type;
        this.available_values = available_values;
        this.sort_order = sort_order;
    }

    public TrackingTemplateField(long id, long databaseId, long tracking_template_id, String name, String type, String available_values, long sort_order) {
        this.id = id;
        this.databaseId = databaseId;
        this.tracking_template_id = tracking_template_id;
        this.name = name;
        this.type = type;
        this.available_values = available_values;
        this.sort_order = sort_order;
    }

    public TrackingTemplateField() {
    }


    @Override
    public String toString() {
        return "TrackingTemplateField{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", tracking_template_id=" + tracking_template_id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", available_values='" + available_values + '\'' +
                ", sort_order=" + sort_order +
                '}';
    }
}
