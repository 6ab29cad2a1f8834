// Stand-in for the platform's deployment options: cloud mode when -Dcloud.mode=true is set.
package com.lanvebex.infra.cloud;

public class CloudOptions {

    public static boolean isCloudMode() {
        return Boolean.getBoolean("cloud.mode");
    }
}
