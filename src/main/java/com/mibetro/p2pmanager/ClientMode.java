/*
 * Names the two client states: live streaming and talking.
 */
package com.mibetro.p2pmanager;

enum ClientMode {
    LIVE,
    TALKING
}
