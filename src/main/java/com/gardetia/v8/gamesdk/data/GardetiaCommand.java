/*
 * Serializable payload of a command broadcast, carrying only a numeric command id.
 */
package com.gardetia.v8.gamesdk.data;

import java.io.Serializable;

public class GardetiaCommand implements Serializable {
    public int mCmd_id;
}
