/*
 * Maps one item element of the geocoder XML, skipping unknown children. lat and lng are optional,
 * so an item without them keeps 0.0.
 */
package gps.daum;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One place the geocoder found for an address: its address text and its position in degrees.
 */
@Root(name = "item", strict = false)
public class daumGeoItem {
	@Element(name = "title", required = false)
	private String title;		// address of the place
	@Element(required = false)
	public double lat;
	@Element(required = false)
	public double lng;

	public daumGeoItem() {
	}

	/** The address of the place; null when the geocoder gave none. */
	public String getAddr() {
		return title;
	}
}
