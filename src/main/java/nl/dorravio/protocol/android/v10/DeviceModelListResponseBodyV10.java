/*
 * Paged response whose items are DeviceModel entries, structure inherited from PageResponseBody.
 */
package nl.dorravio.protocol.android.v10;

import nl.dorravio.protocol.android.PageResponseBody;

public class DeviceModelListResponseBodyV10 extends PageResponseBody<DeviceModel> {
}
