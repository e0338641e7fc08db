package nl.dorravio.protocol.android;

import java.util.Map;

/**
 * A nonzero return means failure. RequestServiceFactory reports any nonzero from() as code 5.
 */
public interface PropertyLoaderHandler {
	int from(Map<String, String> map) throws Exception;//from map table
	int toMap(Map<String, String> map) throws Exception;//convert to map table
}
