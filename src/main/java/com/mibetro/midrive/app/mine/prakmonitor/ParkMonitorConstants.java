/*
 * An empty final class that declares no constants or other members.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

public final class ParkMonitorConstants {
}
