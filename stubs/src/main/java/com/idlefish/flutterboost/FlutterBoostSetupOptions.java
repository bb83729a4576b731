// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoostSetupOptions (FlutterBoost is
// not served).
package com.idlefish.flutterboost;

import java.util.List;

import io.flutter.embedding.android.FlutterEngineProvider;

/**
 * Immutable options copied from the Builder, which starts at route "/" and entrypoint "main" with
 * every other field null or false; the lists, arrays and provider are kept by reference, not
 * copied.
 */
public class FlutterBoostSetupOptions {
    private final String initialRoute;
    private final String dartEntrypoint;
    private final List<String> dartEntrypointArgs;
    private final String[] shellArgs;
    private final boolean isDebugLoggingEnabled;
    private final boolean shouldOverrideBackForegroundEvent;
    private final FlutterEngineProvider flutterEngineProvider;

    private FlutterBoostSetupOptions(Builder builder) {
        initialRoute = builder.initialRoute;
        dartEntrypoint = builder.dartEntrypoint;
        dartEntrypointArgs = builder.dartEntrypointArgs;
        shellArgs = builder.shellArgs;
        isDebugLoggingEnabled = builder.isDebugLoggingEnabled;
        shouldOverrideBackForegroundEvent = builder.shouldOverrideBackForegroundEvent;
        flutterEngineProvider = builder.flutterEngineProvider;
    }

    public static FlutterBoostSetupOptions createDefault() {
        return new Builder().build();
    }

    public String initialRoute() {
        return initialRoute;
    }

    public String dartEntrypoint() {
        return dartEntrypoint;
    }

    public List<String> dartEntrypointArgs() {
        return dartEntrypointArgs;
    }

    public String[] shellArgs() {
        return shellArgs;
    }

    public boolean isDebugLoggingEnabled() {
        return isDebugLoggingEnabled;
    }

    public boolean shouldOverrideBackForegroundEvent() {
        return shouldOverrideBackForegroundEvent;
    }

    public FlutterEngineProvider flutterEngineProvider() {
        return flutterEngineProvider;
    }

    public static class Builder {
        private String initialRoute = "/";
        private String dartEntrypoint = "main";
        private List<String> dartEntrypointArgs;
        private String[] shellArgs;
        private boolean isDebugLoggingEnabled;
        private boolean shouldOverrideBackForegroundEvent;
        private FlutterEngineProvider flutterEngineProvider;

        public Builder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public Builder dartEntrypoint(String dartEntrypoint) {
            this.dartEntrypoint = dartEntrypoint;
            return this;
        }

        public Builder dartEntrypointArgs(List<String> args) {
            this.dartEntrypointArgs = args;
            return this;
        }

        public Builder shellArgs(String[] shellArgs) {
            this.shellArgs = shellArgs;
            return this;
        }

        public Builder isDebugLoggingEnabled(boolean enable) {
            this.isDebugLoggingEnabled = enable;
            return this;
        }

        public Builder shouldOverrideBackForegroundEvent(boolean override) {
            this.shouldOverrideBackForegroundEvent = override;
            return this;
        }

        public Builder flutterEngineProvider(FlutterEngineProvider provider) {
            this.flutterEngineProvider = provider;
            return this;
        }

        public FlutterBoostSetupOptions build() {
            return new FlutterBoostSetupOptions(this);
        }
    }
}
