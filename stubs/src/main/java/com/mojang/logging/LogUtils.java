// Stand-in for Minecraft 1.20.1, the host: LogUtils, only what the mod uses.
package com.mojang.logging;

public class LogUtils {
}
