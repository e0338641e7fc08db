/*
 * Paged response whose items are DeviceInformation entries, structure inherited from
 * PageResponseBody.
 */
package nl.dorravio.protocol.android.v10;

import nl.dorravio.protocol.android.PageResponseBody;

public class DeviceListResponseBodyV10 extends PageResponseBody<DeviceInformation> {
}
