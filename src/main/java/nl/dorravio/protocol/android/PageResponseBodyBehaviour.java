/*
 * Accessor contract for a paged result of element type T: totals, page count, page list and echo,
 * with no logic of its own.
 */
package nl.dorravio.protocol.android;

import java.util.List;

public interface PageResponseBodyBehaviour<T> {
	void setTotal(long total);
	long getTotal();
	void setPageCount(int pageCount);
	int getPageCount();
	void setPageList(List<T> pageList);
	List<T> getPageList();
	void setDisplayRecords(long displayRecords);
	long getDisplayRecords();
	void setEcho(int echo);
	int getEcho();
}
