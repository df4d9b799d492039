package com.galtenor.assetsonly.common;

import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Class loaders for modules loaded in the SDK's own processes (such as ":lebian.bugreport").
 * {@code isolated} leaves the app's classes out (the boot loader becomes the parent);
 * {@code shared} hands out one loader per dex path for the whole process.
 */
public class ProcessClassLoaders {

    private static final Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();

    public static synchronized ClassLoader create(String dexPath, String optDir, String libPath,
                                                  ClassLoader parent, boolean isolated, boolean shared) {
        if (shared && loaders.containsKey(dexPath)) {
            return loaders.get(dexPath);
        }
        ClassLoader cl = new DexClassLoader(dexPath, optDir, libPath,
                isolated ? ClassLoader.getSystemClassLoader().getParent() : parent);
        if (shared) {
            loaders.put(dexPath, cl);
        }
        return cl;
    }
}
