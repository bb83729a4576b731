/*
 * A final class with no fields, constructors or methods.
 */
package com.mibetro.midrive.app.retrofit;

public final class ApiHelper {
}
