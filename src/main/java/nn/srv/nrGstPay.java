/*
 * Server push of a customer payment change for one order: the order sequence, its new payState and
 * whether it was paid in advance. The field names are the XML element names.
 */
package nn.srv;

import nn.com.payState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the customer's payment state of an order changed
@Root
public class nrGstPay extends nrData {
	@Element(required = false)
	public int Ord;	// order sequence
	@Element(required = false)
	public payState Stat;
	@Element(required = false)
	public boolean Ppay;	// paid in advance

	public nrGstPay() {
		dataType = nnType.GSTPAY;
	}

	public nrGstPay(int ord, payState stat, boolean ppay) {
		dataType = nnType.GSTPAY;

		Ord = ord;
		Stat = stat;
		Ppay = ppay;
	}
}
