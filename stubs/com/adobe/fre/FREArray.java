// Stand-in for the Adobe AIR runtime's FREArray: an ActionScript Array of FREObjects.
package com.adobe.fre;

import java.util.Arrays;

public class FREArray extends FREObject {

	private final FREObject[] elements;

	public FREArray(FREObject... elements) {
		super(Arrays.asList(elements));
		this.elements = elements;
	}

	public int getLength() {
		return elements.length;
	}

	public FREObject getObjectAt(int index) {
		return elements[index];
	}

}
