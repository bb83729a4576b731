/*
 * Declares an empty final class that holds no constants or members.
 */
package com.mibetro.p2pmanager;

public final class P2PConstants {
}
