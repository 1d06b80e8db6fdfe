/*
 * Lazily creates one shared Jackson ObjectMapper; synchronized so concurrent first calls still
 * create only one.
 */
package unnamed;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonMapper {
    private JsonMapper() {
    }

    static ObjectMapper mapper = null;

    public static synchronized ObjectMapper getMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        return mapper;
    }
}
