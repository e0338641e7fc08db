/*
 * Keeps key-value pairs in a HashMap plus a list of keys in insertion order, so values can be
 * reached by key or by position. put refuses a key already present, and each add, remove or clear
 * updates both the map and the list together. The find methods match a value against stored
 * String, Float, Double, Integer or Long values. The typed getters parse the string form of a
 * stored value into the wanted type.
 */
package com.norlevan.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一种特定数据结构的键值对
 * 可以根据键读取或修改，也可以根据index读取
 */
public class NKeyValuePair<T> {
	private Map<String,Object> map = new HashMap<String,Object>();
	/**
	 * Holds the keys in insertion order; positions used by getKeyByIndex and findIndexByValue come
	 * from this list.
	 */
	private List<String> listKey = new ArrayList<String>();
	private NLogback log = new NLogback(NKeyValuePair.class);
	/**
	 * Returns 0 when the pair is added and 1 when the key already exists, in which case the old
	 * value is kept.
	 */
	public int put(String key,Object value){
		if(map.containsKey(key)){
			return 1;
		}
		map.put(key, value);
		this.listKey.add(key);
		return 0;
	}
	/**
	 * Returns 1 for a null array, 2 for differing lengths and 3 at the first duplicate key. Pairs
	 * added before that duplicate stay in place, e.g. keys {a, b, a} adds a and b, then returns 3.
	 */
	public int putAll(String[] keys,Object[] values){
		if(keys==null||values==null){
			return 1;
		}
		if(keys.length!=values.length){
			return 2;
		}
		for(int i=0;i<keys.length;i++){
			int result = this.put(keys[i], values[i]);
			if(result!=0){
				return 3;
			}
		}
		return 0;
	}
	public void clear(){
		this.map.clear();
		this.listKey.clear();
	}
	public void removeKey(String key){
		if(!this.map.containsKey(key)){
			return;
		}
		this.map.remove(key);
		// key is a String, so this removes the element equal to it rather than an element at an
		// index.
		this.listKey.remove(key);
	}
	/**
	 * Walks the HashMap, so when several values match, which key is returned does not follow
	 * insertion order. Comparison follows the type of the stored value and parses value's string
	 * form, e.g. a stored Integer 5 matches the String "5". A value that does not parse as that
	 * number throws NumberFormatException, and stored values of other types never match.
	 */
	public String findKeyByValue(Object value){
		if(value==null){
			return null;
		}
		Set<String> set = this.map.keySet();
		for(String key : set){
			Object compare = this.map.get(key);
			if(compare==null){
				continue;
			}
			if(compare instanceof String){
				if(compare.toString().equals(value.toString())){
					return key;
				}
				continue;
			}
			if(compare instanceof Float){
				if(Float.parseFloat(compare.toString())==Float.parseFloat(value.toString())){
					return key;
				}
				continue;
			}
			if(compare instanceof Double){
				if(Double.parseDouble(compare.toString())==Double.parseDouble(value.toString())){
					return key;
				}
				continue;
			}
			if(compare instanceof Integer){
				if(Integer.parseInt(compare.toString())==Integer.parseInt(value.toString())){
					return key;
				}
				continue;
			}
			if(compare instanceof Long){
				if(Long.parseLong(compare.toString())==Long.parseLong(value.toString())){
					return key;
				}
				continue;
			}
		}
		return null;
	}
	/**
	 * Uses the same matching as findKeyByValue but walks keys in insertion order, returning the
	 * first matching position or -1.
	 */
	public int findIndexByValue(Object value){
		if(value==null){
			return -1;
		}
		for(int i=0;i<this.listKey.size();i++){
			String key = this.listKey.get(i);
			Object compare = this.map.get(key);
			if(compare==null){
				continue;
			}
			if(compare instanceof String){
				if(compare.toString().equals(value.toString())){
					return i;
				}
				continue;
			}
			if(compare instanceof Float){
				if(Float.parseFloat(compare.toString())==Float.parseFloat(value.toString())){
					return i;
				}
				continue;
			}
			if(compare instanceof Double){
				if(Double.parseDouble(compare.toString())==Double.parseDouble(value.toString())){
					return i;
				}
				continue;
			}
			if(compare instanceof Integer){
				if(Integer.parseInt(compare.toString())==Integer.parseInt(value.toString())){
					return i;
				}
				continue;
			}
			if(compare instanceof Long){
				if(Long.parseLong(compare.toString())==Long.parseLong(value.toString())){
					return i;
				}
				continue;
			}
		}
		return -1;
	}
	/**
	 * Returns the internal list itself, so changes made to it bypass the map.
	 */
	public List<String> getKeys(){
		return this.listKey;
	}
	/**
	 * Only an index at or past the size returns null; a negative index goes straight to List.get.
	 */
	public String getKeyByIndex(int index){
		if(this.listKey.size()<=index){
			return null;
		}
		return this.listKey.get(index);
	}
	public Object getValue(String key){
		if(this.map.containsKey(key)){
			return this.map.get(key);
		}
		return null;
	}
	/**
	 * A missing key gives 0; a present value is parsed from its string form, so a stored "2.5"
	 * gives 2.5.
	 */
	public double getDouble(String key){
		if(this.map.containsKey(key)){
			return Double.parseDouble(this.map.get(key).toString());
		}
		return 0;
	}
	public float getFloat(String key){
		if(this.map.containsKey(key)){
			return Float.parseFloat(this.map.get(key).toString());
		}
		return 0;
	}
	public int getInt(String key){
		if(this.map.containsKey(key)){
			return Integer.parseInt(this.map.get(key).toString());
		}
		return 0;
	}
	public long getLong(String key){
		if(this.map.containsKey(key)){
			return Long.parseLong(this.map.get(key).toString());
		}
		return 0;
	}
	/**
	 * A missing key gives an empty string here, whereas getValue gives null.
	 */
	public String getString(String key){
		if(this.map.containsKey(key)){
			return this.map.get(key).toString();
		}
		return "";
	}
	
}
