package com.mibetro.midrive.base.bus;

/**
 * Base of the key holders for {@link LiveDataBus} channels (the app's AppBusKeys adds its keys).
 */
public class BusKey {
}
