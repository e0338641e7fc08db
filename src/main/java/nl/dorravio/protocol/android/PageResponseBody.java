/*
 * Generic holder for one page of results of type T with totals and an echo value. It does no
 * paging itself, so callers must fill total, pageCount, displayRecords and the list.
 */
package nl.dorravio.protocol.android;

import java.util.ArrayList;
import java.util.List;

public abstract class PageResponseBody<T> implements PageResponseBodyBehaviour<T> {
	protected long total;
	protected int pageCount;
	protected List<T> pageList;
	protected int echo;			//sEcho
	protected long displayRecords;	//iTotalDisplayRecords
	
	public PageResponseBody()
	{
		// Starts with an empty list so getPageList is non-null unless setPageList is later given
		// null.
		pageList = new ArrayList<T>();
	}
	
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public void setPageList(List<T> pageList) {
		this.pageList = pageList;
	}
	public List<T> getPageList() {
		return pageList;
	}
	public void setDisplayRecords(long displayRecords){
		this.displayRecords=displayRecords;
	}
	public long getDisplayRecords(){
		return this.displayRecords;
	}
	public void setEcho(int echo) {
		this.echo = echo;
	}
	public int getEcho() {
		return echo;
	}
}
