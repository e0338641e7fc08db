/*
 * Accessor contract for paging parameters; extending PropertyLoaderHandler gives every implementer
 * the from and toMap conversions as well.
 */
package nl.dorravio.protocol.android;

public interface PageRequestBodyBehaviour extends PropertyLoaderHandler {
	void setEcho(int echo);
	int getEcho();
	void setPageIndex(int pageIndex);
	int getPageIndex();
	void setPageSize(int pageSize);
	int getPageSize();
	void setOrderColumn(int orderColumn);
	int getOrderColumn();
	void setIsAsc(boolean isAsc);
	boolean getIsAsc();
}
