/* Stand-in for HoloGraphLibrary's Bar: one bar's colour, name, value and value label. */
package com.echo.holographlibrary;

public class Bar {
	int color;
	String name, valueString;
	float value;

	public void setColor(int color) {
		this.color = color;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}
}
