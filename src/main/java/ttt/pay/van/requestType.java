/*
 * Kept in AUTHINFO.REQTYPE and the REQ intent extra as text via requestTypeHelper.
 */
package ttt.pay.van;

// kind of VAN request: card approval/cancel, cash receipt issue/cancel
public enum requestType {
	none,
	bcRequest,
	bcCancel,
	cashRequest,
	cashCancel
}
