/*
 * An empty final class that declares no members and has no behaviour.
 */
package com.mibetro.midrive.app.service;

public final class ServiceMarkerOne {
}
