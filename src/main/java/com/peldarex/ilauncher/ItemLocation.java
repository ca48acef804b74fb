/*
 * Placement read by getLocationInfo: the folder column and the location cell.
 */
package com.peldarex.ilauncher;

public class ItemLocation
{
	public long folder;
	public int location;
}
