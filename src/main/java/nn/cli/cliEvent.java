/*
 * Connection outcomes raised to screens: connected, failed, or reconnected.
 */
package nn.cli;

/**
 * Connection events as the screens see them (LoginActivity.handleEvent, Main.handleEvent).
 */
public enum cliEvent {
	CONNECTED,
	CONNFAILED,
	RECONNECTED
}
