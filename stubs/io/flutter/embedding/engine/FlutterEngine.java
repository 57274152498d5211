// Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine): no engine, only the parts the app wires up —
// a Dart executor with its messenger and a registry that keeps the native bridges added to it.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {

    public static class ConnectionRegistry {
        private final List<Object> plugins = new ArrayList<>();

        public void add(Object plugin) {
            plugins.add(plugin);
        }
    }

    private final DartExecutor dartExecutor = new DartExecutor();
    private final ConnectionRegistry flutterEngineConnectionRegistry = new ConnectionRegistry();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public ConnectionRegistry getFlutterEngineConnectionRegistry() {
        return flutterEngineConnectionRegistry;
    }
}
