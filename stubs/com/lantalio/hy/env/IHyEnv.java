// Stand-in for the hybrid framework's IHyEnv: what the app tells the framework about its build.
package com.lantalio.hy.env;

public interface IHyEnv {
    boolean isBeta();

    boolean isDev();

    boolean isRelease();

    String getVersionCode();

    String getVersionName();

    String getScheme();

    String getAtomVersion();
}
