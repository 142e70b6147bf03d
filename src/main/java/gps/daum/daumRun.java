/*
 * Callback for a finished search; it must switch threads before touching Android UI.
 */
package gps.daum;

/**
 * Called by daumService with the geocoder's answer, on the service's own thread (not the UI
 * thread). The result is null when the geocoder could not be asked or answered nothing readable.
 */
public interface daumRun {
	void run(daumGeoResult r);
}
