/*
 * Holds the paging and ordering parameters of a list request and converts them to and from a
 * string map. from reads five keys and toMap writes the same five, so a map produced by toMap
 * loads back with from. The orderColumn field travels under the key columnIndex rather than its
 * own name.
 */
package nl.dorravio.protocol.android;

import java.util.Map;

public abstract class PageRequestBody implements PageRequestBodyBehaviour, PropertyLoaderHandler{
	protected int echo;
	protected int pageIndex;
	protected int pageSize;
	protected int orderColumn;
	protected boolean isAsc;
	public int getEcho() {
		return echo;
	}
	public void setEcho(int echo) {
		this.echo = echo;
	}
	public void setPageIndex(int pageIndex){
		this.pageIndex=pageIndex;
	}
	public int getPageIndex(){
		return this.pageIndex;
	}
	public void setPageSize(int pageSize){
		this.pageSize=pageSize;
	}
	public int getPageSize(){
		return this.pageSize;
	}
	public void setOrderColumn(int orderColumn){
		this.orderColumn=orderColumn;
	}
	public int getOrderColumn(){
		return this.orderColumn;
	}
	public void setIsAsc(boolean isAsc){
		this.isAsc=isAsc;
	}
	public boolean getIsAsc(){
		return this.isAsc;
	}
	@Override
	public int from(Map<String, String> map) throws Exception {
		// Returns 1 for a null map, 99 when any of the five keys is missing, and 0 after all
		// fields are set; a missing key leaves every field unchanged.
		if(map==null) return 1;
		if( map.containsKey("echo")
			&&map.containsKey("pageIndex")	
			&&map.containsKey("pageSize")
			&&map.containsKey("columnIndex")
			&&map.containsKey("isAsc"))
		{
			// Integer.parseInt throws NumberFormatException on a non-numeric value, which
			// propagates; fields parsed before it keep their new values.
			this.setEcho(Integer.parseInt(map.get("echo")));
			this.setPageIndex(Integer.parseInt(map.get("pageIndex")));
			this.setPageSize(Integer.parseInt(map.get("pageSize")));
			this.setOrderColumn(Integer.parseInt(map.get("columnIndex")));
			// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
			// become false.
			this.setIsAsc(Boolean.parseBoolean(map.get("isAsc")));
		}
		else
		{
			return 99;
		}
		return 0;
	}
	@Override
	public int toMap(Map<String, String> map) throws Exception {
		// Only these five keys are replaced and other entries stay in the map; the flag is written
		// as true or false through %b.
		if(map==null) return 1;
		if(map.containsKey("echo"))map.remove("echo");
		if(map.containsKey("pageIndex"))map.remove("pageIndex");
		if(map.containsKey("pageSize"))map.remove("pageSize");
		if(map.containsKey("columnIndex"))map.remove("columnIndex");
		if(map.containsKey("isAsc"))map.remove("isAsc");
		map.put("echo", String.format("%d", this.getEcho()));
		map.put("pageIndex", String.format("%d", this.getPageIndex()));
		map.put("pageSize", String.format("%d", this.getPageSize()));
		map.put("columnIndex", String.format("%d", this.getOrderColumn()));
		map.put("isAsc", String.format("%b", this.getIsAsc()));
		return 0;
	}
}
