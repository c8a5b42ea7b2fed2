// Stand-in for Minecraft 1.20.1, the host: LogUtils, only what the mod uses.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
  /** Logger named after the calling class. */
  public static Logger getLogger() {
    return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
  }
}
