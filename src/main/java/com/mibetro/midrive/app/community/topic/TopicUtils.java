/*
 * Final utility class with no members.
 */
package com.mibetro.midrive.app.community.topic;

public final class TopicUtils {
}
