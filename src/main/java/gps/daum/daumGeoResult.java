/*
 * Maps the channel element of the geocoder's reply to a list of places.
 */
package gps.daum;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The geocoder's answer to one address search: the places found, best first (empty when none).
 * The answer is XML: &lt;channel&gt;&lt;item&gt;&lt;title/&gt;&lt;lat/&gt;&lt;lng/&gt;&lt;/item&gt;...&lt;/channel&gt;.
 */
@Root(name = "channel", strict = false)
public class daumGeoResult {
	/**
	 * Inline means the item elements sit directly under channel, with no wrapper.
	 * daumService.search replaces a null list with an empty one.
	 */
	@ElementList(entry = "item", inline = true, required = false)
	public List<daumGeoItem> item = new ArrayList<daumGeoItem>();
}
