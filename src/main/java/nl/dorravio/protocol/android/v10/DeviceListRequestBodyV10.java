/*
 * Paged device-list request that adds nothing to the paging fields and map conversion of
 * PageRequestBody.
 */
package nl.dorravio.protocol.android.v10;

import nl.dorravio.protocol.android.PageRequestBody;

public class DeviceListRequestBodyV10 extends PageRequestBody {
}
