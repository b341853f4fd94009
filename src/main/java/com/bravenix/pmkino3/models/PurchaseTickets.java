package com.bravenix.pmkino3.models;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A ticket order as listed by the server ("orders" of GetPurchases), with the keys of Tickets;
 * turned into plain {@link Tickets} by {@link Tickets.Builder#from(PurchaseTickets)}.
 */
@JsonObject
public final class PurchaseTickets extends Tickets {
}
