/*
 * Declares a final class with no members beyond Java's default constructor.
 */
package com.mibetro.p2pmanager.voicetalk;

public final class VoiceTalkConstants {
}
