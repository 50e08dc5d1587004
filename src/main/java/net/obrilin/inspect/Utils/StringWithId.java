/*
 * Pairs a display string with a numeric id; toString returns only the string.
 */
package net.obrilin.inspect.Utils;

public class StringWithId {
    public String string;
    public long id;

    public StringWithId(String string, long id) {
        this.string = string;
        this.id = id;
    }

    @Override
    public String toString() {
        return string;
    }
}
