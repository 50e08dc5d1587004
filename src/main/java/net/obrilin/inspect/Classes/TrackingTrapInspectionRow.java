/*
 * Holds one trap inspection record with ids, name, time, links to technician, trap template and
 * trap, a photo string and a sync flag, but no notified flag.
 */
package net.obrilin.inspect.Classes;

public class TrackingTrapInspectionRow {
    public long id;
    public long databaseId;
    public String name;
    public long datetime;
    public long technician_id;
    public long tracking_trap_template_id;
    public long tracking_trap_id;

    public String mainPhoto;
    public boolean sync;

    /**
     * Three long ids sit side by side (technician_id, tracking_trap_template_id,
     * tracking_trap_id), so passing them in the wrong order still compiles.
     */
    public TrackingTrapInspectionRow(long id, long databaseId, String name, long datetime, long technician_id, long tracking_trap_template_id, long tracking_trap_id, String mainPhoto, boolean sync) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.datetime = datetime;
        this.technician_id = technician_id;
        this.tracking_trap_template_id = tracking_trap_template_id;
        this.tracking_trap_id = tracking_trap_id;

        this.mainPhoto = mainPhoto;
        this.sync = sync;
    }
}
