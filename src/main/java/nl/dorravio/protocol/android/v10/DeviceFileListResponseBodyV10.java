/*
 * Paged response whose items are FileInformation entries, all structure inherited from
 * PageResponseBody.
 */
package nl.dorravio.protocol.android.v10;

import nl.dorravio.protocol.android.PageResponseBody;

public class DeviceFileListResponseBodyV10 extends PageResponseBody<FileInformation> {
}
