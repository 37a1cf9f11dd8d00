// Stand-in for the hybrid framework's ProjectManager: projects by hybrid id, the user agent suffix and the global plugins.
package com.lantalio.hy;

import com.lantalio.hy.plugin.HyPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectManager {
    private static final ProjectManager instance = new ProjectManager();
    private final Map<String, Project> projects = new HashMap<>();
    private final Map<String, HyPlugin> plugins = new HashMap<>();
    private String userAgent = "";

    public static ProjectManager getInstance() {
        return instance;
    }

    public void appendUserAgent(String suffix) {
        userAgent += suffix;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public synchronized Project getProject(String hybridId) {
        return projects.computeIfAbsent(hybridId, id -> new Project());
    }

    /** Creates each plugin from its class name and serves it under each of its actions. */
    public synchronized void addGlobalPlugins(List<String> classNames) {
        for (String name : classNames) {
            try {
                HyPlugin plugin = (HyPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                for (String action : plugin.getActions()) {
                    plugins.put(action, plugin);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("plugin " + name, e);
            }
        }
    }

    public synchronized HyPlugin getPlugin(String action) {
        return plugins.get(action);
    }
}
