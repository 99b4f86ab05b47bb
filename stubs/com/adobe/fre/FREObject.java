// Stand-in for the Adobe AIR runtime's FREObject: holds an ActionScript int, Boolean or String.
// A getter of the wrong type throws, as the runtime's does.
package com.adobe.fre;

public class FREObject {

	private final Object value;

	protected FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public int getAsInt() {
		return (Integer) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}

	public String getAsString() {
		return (String) value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
