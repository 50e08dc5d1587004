package net.obrilin.inspect.Model.DTO.Response;

/**
 * Work order worker
 */
public class WorkerDTO {

    //
    // PUBLIC PROPERTIES
    //

    // Id of the work order worker
    public long id;
    // Name of the work order worker
    public String name;
    // First surname of the work order worker
    public String first_surname;
    // Second surname of the work order worker
    public String second_surname;
    // Id of the technician
    public long inspect_technicians_id;
    // If this worker is a manager or not
    public int is_manager;
    // If this worker is responsible of ubications or not
    public int is_responsible;
    // If this worker is a regular worker or not
    public int is_worker;

    // Gets the full name of the given user
    public String getFullName()
    {
        // Null parts are skipped, so a worker with only a first surname gives just that surname;
        // all three null give an empty string, never null.
        String fullname = "";
        if( this.name != null )
            fullname += this.name + " ";
        if( this.first_surname != null )
            fullname += this.first_surname + " ";
        if( this.second_surname != null )
            fullname += this.second_surname + " ";

        // Each part added a trailing space, so trim drops the last one; for "Ana", null, "Ruiz"
        // this gives "Ana Ruiz".
        return fullname.trim();
    }
}
