package com.seltanix.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map in a Bundle.
 */
public class SerializableMap implements Serializable {
	private Map<String, Object> map;

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
