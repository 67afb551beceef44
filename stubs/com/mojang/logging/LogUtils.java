// Stand-in of the host (com.mojang.logging): generated skeleton.
package com.mojang.logging;

public class LogUtils {
    public LogUtils() {}
    public static org.slf4j.Logger getLogger() { return null; }
}
