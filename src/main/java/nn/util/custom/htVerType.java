/*
 * Two-value switch that chooses which rider screen layout is used.
 */
package nn.util.custom;

/**
 * Layout version of the rider screens: v1 is the plain list, gps the list with addresses and
 * distances (litem_ordv2).
 */
public enum htVerType {
	v1,
	gps
}
