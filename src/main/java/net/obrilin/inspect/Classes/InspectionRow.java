/*
 * Holds one inspection record as public fields, each assigned straight from the matching
 * constructor argument with no checks or conversion.
 */
package net.obrilin.inspect.Classes;

public class InspectionRow {
    public long id;
    public long databaseId;
    public long database_inspection_template_id;
    public long parcel_id;
    public long technician_id;
    public String name;
    public long datetime;

    public boolean notified;
    public boolean sync;

    public String mainPhoto;


    /**
     * Takes ten values in field order; id, databaseId and the three other ids are all longs, so a
     * swapped pair still compiles and goes unnoticed.
     */
    public InspectionRow(long id, long databaseId, long database_inspection_template_id, long parcel_id, long technician_id, String name, long datetime, boolean notified, boolean sync, String mainPhoto) {
        this.id = id;
        this.databaseId = databaseId;
        this.database_inspection_template_id = database_inspection_template_id;
        this.parcel_id = parcel_id;
        this.technician_id = technician_id;
        this.name = name;
        this.datetime = datetime;
        this.notified = notified;
        this.sync = sync;
        this.mainPhoto = mainPhoto;
    }
}
