package net.obrilin.inspect.Model.Materialization;

/**
 * Represents the relation between tracking traps and tracking trap templates.
 * A tracking trap uses a tracking trap template to fill the inspections.
 *
 * id: local db id
 * tracking_trap_id: foreign key that identifies the tracking trap database id
 * tracking_trap_template_id: foreign key that identifies the tracking trap template database id
 */

public class TrackingTrapTrapTemplate {
    /**
     * Local id only; this link has no databaseId field.
     */
    public long id;
    public long tracking_trap_id;
    /**
     * Saved with tracking_trap_id so the trap can be found by either id.
     */
    public long tracking_trap_internal_id;
    public long tracking_trap_template_id;
}
