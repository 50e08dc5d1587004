package net.obrilin.inspect.Model.Materialization;

/**
 * Represents a tracking trap template field in the database.
 *
 * id: local db id
 * databaseId: the id assigned in the database
 * tracking_trap_template_id: the id of the template to which the field is related to
 * name: the name of the field
 * type: the type of the field
 * available_values: depending of type of the field, the values that can be annotated
 * sort_order: the position that this field must occupy in the template ui item list
 * threshold_max / min / between_tracking: depending of type of the field, the thresholds
 */

public class TrackingTrapTemplateField {
    /**
     * Local id, kept apart from databaseId, which the database assigns.
     */
    public long id;
    public long databaseId;
    public long tracking_trap_template_id;
    public String name;
    public String type;
    public String available_values;
    /**
     * Lower values come first in the template ui list.
     */
    public long sort_order;
    /**
     * Kept as strings, so they are shown as given and never parsed or compared here.
     */
    public String threshold_max;
    public String threshold_min;
    public String threshold_between_tracking;

    @Override
    public String toString() {
        return "TrackingTrapTemplateField{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", tracking_trap_template_id=" + tracking_trap_template_id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", available_values='" + available_values + '\'' +
                ", sort_order=" + sort_order +
                ", threshold_max=" + threshold_max +
                ", threshold_min=" + threshold_min +
                ", threshold_between_tracking=" + threshold_between_tracking +
                '}';
    }

    /**
     * True if any one of the three thresholds is non-empty, null and "" both count as unset;
     * threshold_between_tracking counts here but is never shown by getHumanReadableThresholds.
     */
    public boolean hasThresholds() {
        if (((this.threshold_max != null) && (!this.threshold_max.isEmpty())) ||
                ((this.threshold_min != null) && (!this.threshold_min.isEmpty())) ||
                ((this.threshold_between_tracking != null) && (!this.threshold_between_tracking.isEmpty()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds text such as ">2    <10" when min 2 and max 10 are both set, ">2" or "<10" when only
     * one is set, and "" when neither is set.
     */
    public String getHumanReadableThresholds() {
        String thresholds = "";

        if ((this.threshold_min != null) && (!this.threshold_min.isEmpty())) {
            thresholds = thresholds + ">" + this.threshold_min;
            // The four-space gap goes in only when a max follows, so a lone min has no trailing
            // spaces.
            if ((this.threshold_max != null) && (!this.threshold_max.isEmpty())) {
                thresholds = thresholds + "    ";
            }
        }

        if ((this.threshold_max != null) && (!this.threshold_max.isEmpty())) {
            thresholds = thresholds + "<" + this.threshold_max;
        }

        return thresholds;
    }
}
