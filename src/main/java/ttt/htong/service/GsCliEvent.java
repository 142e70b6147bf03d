/*
 * Outcomes of connection attempts, telling first connects apart from reconnects and success from
 * failure.
 */
package ttt.htong.service;

/**
 * Connection events that GsCli2 hands to ServiceHandler.handleCliEvent. The first connect reports
 * CONNECTED / CONNFAILED; connects made by GsCli2.reConnect report RECONNECTED / RECONNFAILED.
 */
public enum GsCliEvent {
	CONNECTED,
	CONNFAILED,
	RECONNECTED,
	RECONNFAILED
}
