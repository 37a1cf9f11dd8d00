// Stand-in for the hybrid framework's GlobalEnv: the deploy type follows the IHyEnv that BrowserFreeInit was built with.
package com.lantalio.atomenv;

import com.lantalio.hy.env.IHyEnv;

public class GlobalEnv {
    private static final GlobalEnv instance = new GlobalEnv();
    private IHyEnv env;

    public static GlobalEnv getInstance() {
        return instance;
    }

    public void setHyEnv(IHyEnv env) {
        this.env = env;
    }

    public IHyEnv getHyEnv() {
        return env;
    }

    public DeployType getDeployType() {
        if (env != null && env.isRelease()) {
            return DeployType.OPS;
        }
        return env != null && env.isBeta() ? DeployType.PREPARE : DeployType.DEV;
    }
}
