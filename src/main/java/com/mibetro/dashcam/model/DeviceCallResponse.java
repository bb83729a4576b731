/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.mibetro.dashcam.model;

public class DeviceCallResponse {
}
