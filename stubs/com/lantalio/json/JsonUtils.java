// Stand-in for the hybrid framework's JSON helper, on fastjson.
package com.lantalio.json;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
