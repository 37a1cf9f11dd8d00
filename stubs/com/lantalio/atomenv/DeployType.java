// Stand-in for the hybrid framework's deploy types.
package com.lantalio.atomenv;

public enum DeployType {
    DEV, PREPARE, OPS
}
