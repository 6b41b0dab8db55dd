package com.app.sc_realsense_app;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/** Plays the Dart side in tests: a call through the Flutter stand-in and the reply it gets. */
public final class DartSide {
    private DartSide() {
    }

    /** The reply holds "success VALUE", "error CODE" or "notImplemented", or null until it comes. */
    public static String[] send(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        String[] reply = new String[1];
        activity.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    public void success(Object result) {
                        reply[0] = "success " + result;
                    }

                    public void error(String code, String message, Object details) {
                        reply[0] = "error " + code;
                    }

                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
        return reply;
    }
}
