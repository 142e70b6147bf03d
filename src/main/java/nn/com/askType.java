/*
 * Request kinds carried by name in XML, so renaming a constant breaks messages that use the old
 * name.
 */
package nn.com;

/**
 * Kind of request the office asks a rider to accept. Travels in XML by its name.
 */
public enum askType {
	none,	// no request
	assign,	// the office asks the rider to take a call
	gschg	// the office asks the rider to accept a rider change
}
