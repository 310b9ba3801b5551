/*
 * Declares an empty class with no state or behaviour; its instances carry nothing.
 */
package com.dorraria.entity;

public class Counts {
	
}
