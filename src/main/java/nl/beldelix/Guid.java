package nl.beldelix;

import java.util.UUID;

public class Guid {
    /**
     * A new random id in the 36-character UUID form, e.g. "3f2504e0-4f89-41d3-9a0c-0305e82c3301".
     */
    public static String newGuid() {
        return UUID.randomUUID().toString();
    }
}
