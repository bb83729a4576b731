package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

/**
 * A recorded trip as the device plug-ins hand it over (named by IPlatformPlugin).
 */
public class TripRecord implements Serializable {
}
