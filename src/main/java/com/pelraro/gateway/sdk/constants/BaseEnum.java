/*
 * Gives subclasses enum-like constants that carry a code and a description, with lookups through
 * registries shared by every subclass. Each instance made with the two-argument constructor
 * records itself in four static maps keyed by its runtime class name. The lookup methods read
 * those maps back under the same key, so they only find constants already constructed.
 */
package com.pelraro.gateway.sdk.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseEnum<T> {

	T code;
	
	String desc;
	
	public T value() {return this.code;}
	
	public String description() {return this.desc;}

	/**
	 * Codes per class name; a repeated code is stored once.
	 */
	protected static Map<String,Set<?>> allSet = new ConcurrentHashMap<String,Set<?>>();
	
	protected static Map<String,Set<?>> allDespSet = new ConcurrentHashMap<String,Set<?>>();

	/**
	 * Code-to-instance map per class; a later instance with the same code replaces the earlier
	 * one.
	 */
	protected static Map<String,Map> allMap = new ConcurrentHashMap<String,Map>();
	
	/**
	 * Description-to-code map per class; when a description repeats, the code of the last
	 * constructed instance wins.
	 */
	protected static Map<String,Map> descToValue = new ConcurrentHashMap<String,Map>();
	
	@SuppressWarnings({"unchecked" })
	public BaseEnum(T code,String desc) {
		
		this.code = code;
		
		this.desc = desc;
		
		String clzName = this.getClass().getName();
		
		Set<T> set = (Set<T>) allSet.get(clzName);
		
		Set<String> despset = (Set<String>) allDespSet.get(clzName);
		
		if(set == null) {
			set = new HashSet<T>();
			allSet.put(clzName, set);
		}
		
		set.add(code);
		
		if(despset == null ) {
			despset = new HashSet<String>();
			allDespSet.put(clzName, despset);
		}
		
		despset.add(desc);
		
		Map map = allMap.get(clzName);
		
		if(map==null) {
			map = new HashMap();
			allMap.put(clzName, map);
		}
		
		map.put(code,this);
		
		Map mapdesc = descToValue.get(clzName);
		
		if(mapdesc==null) {
			mapdesc = new HashMap();
			descToValue.put(clzName, mapdesc);
		}
		
		mapdesc.put(desc,code);
	}
	
	public boolean isEqual(T anotherCode) {
		if (anotherCode == null)
			return false;
		return this.code.equals(anotherCode);
	}
	
	@SuppressWarnings("unchecked")
	public <V extends BaseEnum<T>> boolean isEqual(V anotherEnum) {
		if (anotherEnum == null)
			return false;
			BaseEnum<T> base = (BaseEnum<T>) anotherEnum;
		return this.code.equals(base.value());
	}
	
	@SuppressWarnings("unchecked")
	public <V extends BaseEnum<T>> boolean contains(T anotherCode) {
		if (anotherCode == null)
			return false;
		return allSet.get(this.getClass().getName()).contains(anotherCode);
	}
	
	@SuppressWarnings("unchecked")
	public <V extends BaseEnum<T>> boolean contains(V anotherEnum) {
		if (anotherEnum == null)
			return false;
		// Uses the argument's class rather than this one's, so membership is checked among the
		// argument's own sibling constants.
		String clzName = anotherEnum.getClass().getName();
		
		BaseEnum<T> base = (BaseEnum<T>) anotherEnum;
		
		return allSet.get(clzName).contains(base.value());
	}
	

	/**
	 * Matches the argument against the recorded descriptions, not the codes.
	 */
	@SuppressWarnings("unchecked")
	public  <V extends BaseEnum<T>>boolean containsDesp(T anotherCode) {
		if (anotherCode == null)
			return false;
		return allDespSet.get(this.getClass().getName()).contains(anotherCode);
	}
	
	
	/**
	 * Yields null when no instance of this class was registered with that code.
	 */
	@SuppressWarnings({"unchecked" })
	public <V extends BaseEnum<T>>  V fromValue(T code) {
		String clzName = this.getClass().getName();
		return (V) allMap.get(clzName).get(code);
	}
	
	
	/**
	 * List order follows HashSet iteration, not construction order.
	 */
	@SuppressWarnings("unchecked")
	public List<T> values() {
		String clzName = this.getClass().getName();
		return Arrays.asList((T[]) allSet.get(clzName).toArray());
	}
	
	@SuppressWarnings("unchecked")
	public T descToValue(String desc) {
		String clzName = this.getClass().getName();
		return (T) descToValue.get(clzName).get(desc);
	}
	
	/**
	 * Registers nothing, so lookups on a class with no registered instance find no map entry and
	 * throw NullPointerException.
	 */
	protected BaseEnum() {
		
	}

}
