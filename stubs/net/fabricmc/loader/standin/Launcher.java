// Stand-in for Fabric Loader: boots Mixin, initialises the mods, then runs the host program.
package net.fabricmc.loader.standin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.include.com.google.gson.Gson;

public final class Launcher {
    static ClassLoader loader;

    // args[0] is the host program's main class, the rest are passed on to it.
    public static void main(String[] args) throws Throwable {
        if (args.length == 0) {
            System.err.println("usage: Launcher <main class> [args...]");
            System.exit(2);
        }
        try {
            Class.forName(args[0], true, boot()).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // Returns the transforming loader and makes it the calling thread's context class loader.
    // Only the first call boots Mixin and calls the mods' main entrypoints.
    public static synchronized ClassLoader boot() {
        if (loader == null) {
            final List<String> entrypoints = start();
            Thread.currentThread().setContextClassLoader(loader);
            for (String name : entrypoints) {
                try {
                    // ModInitializer is a stand-in loaded by the transforming loader: call it by reflection.
                    final Class<?> type = Class.forName(name, true, loader);
                    type.getMethod("onInitialize").invoke(type.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    final Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    throw new IllegalStateException("entrypoint " + name + " failed", cause);
                }
            }
        }
        Thread.currentThread().setContextClassLoader(loader);
        return loader;
    }

    // Bootstraps Mixin with every fabric.mod.json's mixin configs; returns the main entrypoints.
    private static List<String> start() {
        final ClassLoader parent = Launcher.class.getClassLoader();
        final List<String> entrypoints = new ArrayList<>();
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
            for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
                final Map<?, ?> mod;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = new Gson().fromJson(reader, Map.class);
                }
                for (Object config : list(mod.get("mixins"))) {
                    Mixins.addConfiguration(name(config, "config"));
                }
                if (mod.get("entrypoints") instanceof Map<?, ?> points) {
                    for (Object entry : list(points.get("main"))) {
                        entrypoints.add(name(entry, "value"));
                    }
                }
            }
            final StandinMixinService service = (StandinMixinService) MixinService.getService();
            service.gotoDefaultPhase();
            loader = new TransformingClassLoader(parent, service.createTransformer());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in loader failed to boot", e);
        }
        return entrypoints;
    }

    private static List<?> list(Object value) {
        return value instanceof List<?> values ? values : List.of();
    }

    // An entry is a plain string or an object such as {"config": "x.mixins.json"} or {"value": "a.B"}.
    private static String name(Object entry, String key) {
        return String.valueOf(entry instanceof Map<?, ?> object ? object.get(key) : entry);
    }
}
