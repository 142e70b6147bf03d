/*
 * Chat direction, carried by name in XML.
 */
package nn.com;

/**
 * Direction of a chat message between a rider and a store. Travels in XML by its name.
 */
public enum crMsgType {
	none,	// unknown
	cr2st,	// rider to store
	st2cr	// store to rider
}
