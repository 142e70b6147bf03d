/*
 * Constants of one request's stages, none first and fail last.
 */
package ttt.pay.van;

// stage a VAN request reached when authDone.onDone is called
public enum authStep {
	none,
	connect,
	send,
	recv,
	done,
	fail
}
