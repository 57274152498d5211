// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common): no Dart side exists here.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
