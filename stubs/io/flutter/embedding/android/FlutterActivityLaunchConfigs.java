// Stand-in for Flutter's FlutterActivityLaunchConfigs (io.flutter.embedding.android).
package io.flutter.embedding.android;

public final class FlutterActivityLaunchConfigs {
    private FlutterActivityLaunchConfigs() {
    }

    public enum BackgroundMode {
        opaque, transparent
    }
}
