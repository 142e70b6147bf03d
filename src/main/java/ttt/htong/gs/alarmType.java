/*
 * Kinds of events that choose which alarm sound plays; etc covers everything without its own
 * sound.
 */
package ttt.htong.gs;

/**
 * Which sound Alarm.play rings.
 */
public enum alarmType {
	newOrder,	// a new call arrived
	assignSuc,	// the call was assigned to this rider
	assignFail,	// the assign request was refused
	authDone,	// card approval done
	authCancel,	// card approval cancelled
	etc			// messages, notices and the rest
}
