// Stand-in for the RongCloud IM SDK (not obtainable here): RongExtensionManager keeps the list of
// extension modules (starting with one DefaultExtensionModule) and passes them the kit's
// life-cycle events.
package io.rong.imkit;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {

    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<>();
    private String appKey;

    private RongExtensionManager() {
        modules.add(new DefaultExtensionModule());
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** Adds a module (once); it is initialised at once when RongIM.init has already run. */
    public void registerExtensionModule(IExtensionModule module) {
        if (module == null) {
            return;
        }
        String key;
        synchronized (modules) {
            if (modules.contains(module)) {
                return;
            }
            modules.add(module);
            key = appKey;
        }
        if (key != null) {
            module.onInit(key);
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        synchronized (modules) {
            modules.remove(module);
        }
    }

    /** A copy of the registered modules, in registration order. */
    public List<IExtensionModule> getExtensionModules() {
        synchronized (modules) {
            return new ArrayList<>(modules);
        }
    }

    void init(String appKey) {
        synchronized (modules) {
            this.appKey = appKey;
        }
        for (IExtensionModule module : getExtensionModules()) {
            module.onInit(appKey);
        }
    }

    void connected(String token) {
        for (IExtensionModule module : getExtensionModules()) {
            module.onConnect(token);
        }
    }

    void received(Message message) {
        for (IExtensionModule module : getExtensionModules()) {
            module.onReceivedMessage(message);
        }
    }

    void disconnected() {
        for (IExtensionModule module : getExtensionModules()) {
            module.onDisconnect();
        }
    }
}
