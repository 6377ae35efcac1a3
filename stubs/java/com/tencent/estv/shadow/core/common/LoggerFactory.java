// Stand-in for the plug-in framework's logger setup: keeps the factory its log lines go to.
package com.tencent.estv.shadow.core.common;

public class LoggerFactory {
    public interface ILoggerFactory {
        void log(String name, String message);
    }

    private static ILoggerFactory factory;

    public static void setILoggerFactory(ILoggerFactory loggerFactory) {
        factory = loggerFactory;
        factory.log("LoggerFactory", "plug-in framework logs go to " + loggerFactory.getClass().getSimpleName());
    }
}
