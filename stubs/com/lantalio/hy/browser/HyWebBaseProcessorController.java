// Stand-in for the hybrid framework's registry of page processors, by key.
package com.lantalio.hy.browser;

import java.util.HashMap;
import java.util.Map;

public class HyWebBaseProcessorController {
    private static final HyWebBaseProcessorController instance = new HyWebBaseProcessorController();
    private final Map<String, HyWebBaseProcessor> processors = new HashMap<>();

    public static HyWebBaseProcessorController getInstance() {
        return instance;
    }

    public void registerHyWebBaseProcessor(String key, HyWebBaseProcessor processor) {
        processors.put(key, processor);
    }

    public HyWebBaseProcessor getHyWebBaseProcessor(String key) {
        return processors.get(key);
    }
}
