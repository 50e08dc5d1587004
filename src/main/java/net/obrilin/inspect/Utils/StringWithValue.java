package net.obrilin.inspect.Utils;

/**
 * Pairs a display string with the value to store; toString returns only the string, so list
 * widgets that call toString show the text and the value rides along (like StringWithId).
 */
public class StringWithValue {
    public String string;
    public String value;

    public StringWithValue(String string, String value) {
        this.string = string;
        this.value = value;
    }

    @Override
    public String toString() {
        return string;
    }
}
