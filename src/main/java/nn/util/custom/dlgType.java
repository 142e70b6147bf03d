/*
 * Fixed set of values naming the list an order screen was opened from.
 */
package nn.util.custom;

/**
 * Which list OrdInfoActivity was opened from; it decides the buttons shown.
 */
public enum dlgType {
	none,
	order,		// a new call
	delivery,	// one of my calls
	done		// a done call
}
