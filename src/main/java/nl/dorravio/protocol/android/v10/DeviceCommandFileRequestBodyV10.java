/*
 * Wraps a single command identifier that from reads from, and toMap writes to, a protocol map
 * under the key commandId.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class DeviceCommandFileRequestBodyV10 implements PropertyLoaderHandler {
    protected String commandId;

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // A missing key returns 99 and leaves commandId unchanged; a null map returns 1 before
        // this check.
        if (!mapProtocol.containsKey("commandId")) {
            return 99;
        }
        setCommandId(mapProtocol.get("commandId"));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // The old entry is replaced by the current field, which is null if it was never set.
        if(mapProtocol.containsKey("commandId")){
            mapProtocol.remove("commandId");
        }
        mapProtocol.put("commandId", getCommandId());
        return 0;
    }
}
