// Stand-in for the platform's cloud directory services: active in cloud mode (-Dcloud.mode=true).
package com.lanvebex.vplmposadminservices.cloud;

import com.lanvebex.infra.cloud.CloudOptions;

public class CloudDirServices {

    public static boolean isActive() {
        return CloudOptions.isCloudMode();
    }
}
