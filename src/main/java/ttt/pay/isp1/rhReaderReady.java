/*
 * One-call callback saying the reader can now take a card.
 */
package ttt.pay.isp1;

/**
 * Told by ReaderHelper once its reader is ready to take a card.
 */
public interface rhReaderReady {
	void onReady();
}
