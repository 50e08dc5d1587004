/*
 * Holds one parcel. It links to its owner by owner_id and has a sigpac_code, a name and a
 * custom_id, with its shape and centre point kept as strings. Neither value constructor sets
 * visible, and toString leaves visible out.
 */
package net.obrilin.inspect.Model.Materialization;

public class Parcel {


    public long id;
    public long databaseId;
    public long owner_id;
    public String sigpac_code;
    public String name;
    public String custom_id;
    /**
     * coordinates and centroid are plain strings. This class does not parse them or check their
     * format.
     */
    public String coordinates;
    public String centroid;
    /**
     * No constructor sets this flag, so it starts false and must be assigned directly. It does not
     * appear in toString output.
     */
    public boolean visible;


    public Parcel(long id, long databaseId, long owner_id, String sigpac_code, String name, String custom_id, String coordinates, String centroid) {
        this.id = id;
        this.databaseId = databaseId;
        this.owner_id = owner_id;
        this.sigpac_code = sigpac_code;
        this.name = name;
        this.custom_id = custom_id;
        this.coordinates = coordinates;
        this.centroid = centroid;
    }

    /**
     * Same as the full constructor, except that id stays at its default of 0.
     */
    public Parcel(long databaseId, long owner_id, String sigpac_code, String name, String custom_id, String coordinates, String centroid) {
        this.databaseId = databaseId;
        this.owner_id = owner_id;
        this.sigpac_code = sigpac_code;
        this.name = name;
        this.custom_id = custom_id;
        this.coordinates = coordinates;
        this.centroid = centroid;
    }

    public Parcel() {
    }

    @Override
    public String toString() {
        return "Parcel{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", owner_id=" + owner_id +
                ", sigpac_code='" + sigpac_code + '\'' +
                ", name='" + name + '\'' +
                ", custom_id='" + custom_id + '\'' +
                ", coordinates='" + coordinates + '\'' +
                ", centroid='" + centroid + '\'' +
                '}';
    }
}
