// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec (the Flutter engine is not served).
// The stand-in messenger passes objects as they are, so a codec only names the message kind.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
