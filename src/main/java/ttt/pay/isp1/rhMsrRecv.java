/*
 * Callback that hands a pay screen each card read, as track and card number.
 */
package ttt.pay.isp1;

/**
 * Receives a card read by ReaderHelper: track2 is the track without its sentinels
 * ("card number=YYMM..."), cardNo the card number in front of the '='.
 */
public interface rhMsrRecv {
	void onRecv(String track2, String cardNo);
}
