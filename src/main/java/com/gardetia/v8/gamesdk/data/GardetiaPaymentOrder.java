/*
 * Empty serializable payload type for order and QR-code broadcasts.
 */
package com.gardetia.v8.gamesdk.data;

import java.io.Serializable;

public class GardetiaPaymentOrder implements Serializable {
}
