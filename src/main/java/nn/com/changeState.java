/*
 * State-change reasons and order marks carried by name in XML, so a renamed constant no longer
 * matches messages that use the old name. The delay constants come in groups: store, rider and
 * delivery delays in two steps each, and rider pickup estimates in 5-minute steps from 0 to 20.
 */
package nn.com;

/**
 * State change of an order: the reason a server state-change message carries and the marks an
 * order keeps in PICKUP / READY / DELIVERY. Travels in XML by its name.
 */
public enum changeState {
	none,			// no state
	normalDone,		// delivered, paid in cash
	cardDone,		// delivered, paid by card
	cancel,			// order cancelled
	cancelLocal,	// cancelled by the office
	cancelStore,	// cancelled by the store
	cancelAssign,	// the rider's assignment was cancelled
	gsChange,		// the order was moved to another rider
	setCard,		// the order is now paid by card
	cancelCard,		// the order is no longer paid by card
	storeDelay1,	// store: ready 5 minutes late
	storeDelay2,	// store: ready 10 minutes late
	gsDelay1,		// rider: pickup early
	gsDelay2,		// rider: pickup late
	dlDelay1,		// rider: delivery done in 5 minutes
	dlDelay2,		// rider: delivery done in 10 minutes
	gsPickupDelay0,	// rider: pickup estimate cleared
	gsPickupDelay5,	// rider: pickup in 5 minutes
	gsPickupDelay10,	// rider: pickup in 10 minutes
	gsPickupDelay15,	// rider: pickup in 15 minutes
	gsPickupDelay20	// rider: pickup in 20 minutes
}
