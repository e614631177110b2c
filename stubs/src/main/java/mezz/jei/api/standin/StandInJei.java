// Stand-in only (no real counterpart): plays JEI's part: finds @JeiPlugin classes, calls their hooks in JEI's order and keeps what they register.
package mezz.jei.api.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;

/**
 * Finds plug-ins by scanning class files under a package in folders and jars. It then passes one
 * JeiRegistrations object to all their hooks, and that object also records the plug-in uids and
 * any hook errors.
 */
public final class StandInJei {
    private StandInJei() {
    }

    // Every class under the package (and its sub-packages) on the classpath that carries @JeiPlugin, made with its no-argument constructor.
    public static List<IModPlugin> findPlugins(String packageName) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = StandInJei.class.getClassLoader();
        }
        String folder = packageName.replace('.', '/');
        // A sorted set, so plug-ins are built in class-name order and a class seen under several
        // classpath roots counts once.
        TreeSet<String> classNames = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(folder);
            while (roots.hasMoreElements()) {
                collectClassNames(roots.nextElement(), folder, classNames);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<IModPlugin> plugins = new ArrayList<>();
        for (String className : classNames) {
            try {
                Class<?> type = Class.forName(className, false, loader);
                if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                    var constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    plugins.add((IModPlugin) constructor.newInstance());
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // Unlike a failing hook in load, a candidate that cannot be loaded or built ends
                // the whole search.
                throw new IllegalStateException("Cannot load JEI plug-in candidate " + className, e);
            }
        }
        return plugins;
    }

    private static void collectClassNames(URL root, String folder, TreeSet<String> out) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path base;
            try {
                base = Path.of(root.toURI());
            } catch (URISyntaxException e) {
                base = new File(root.getPath()).toPath();
            }
            Path top = base;
            try (Stream<Path> files = Files.walk(base)) {
                files.filter(path -> path.toString().endsWith(".class")).forEach(path -> {
                    String relative = top.relativize(path).toString().replace(File.separatorChar, '/');
                    out.add(className(folder + "/" + relative));
                });
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            // Without this the connection may hand out a cached JarFile shared with other users,
            // which the try-with-resources below would then close.
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(folder + "/") && name.endsWith(".class")) {
                        out.add(className(name));
                    }
                }
            }
        }
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    // Calls the plug-ins' hooks in JEI's order: subtypes, extra ingredients, categories, recipes,
    // transfer handlers, catalysts, GUI handlers; then lays out every recipe of each category; then
    // the runtime. A hook that throws is recorded as an error and loading goes on, as JEI does.
    public static JeiRegistrations load(List<IModPlugin> plugins) {
        JeiRegistrations registrations = new JeiRegistrations();
        for (IModPlugin plugin : plugins) {
            registrations.plugins.add(plugin.getPluginUid());
        }
        run(plugins, registrations, "registerItemSubtypes", plugin -> plugin.registerItemSubtypes(registrations));
        run(plugins, registrations, "registerExtraIngredients",
                plugin -> plugin.registerExtraIngredients(registrations));
        run(plugins, registrations, "registerCategories", plugin -> plugin.registerCategories(registrations));
        run(plugins, registrations, "registerRecipes", plugin -> plugin.registerRecipes(registrations));
        run(plugins, registrations, "registerRecipeTransferHandlers",
                plugin -> plugin.registerRecipeTransferHandlers(registrations));
        run(plugins, registrations, "registerRecipeCatalysts", plugin -> plugin.registerRecipeCatalysts(registrations));
        run(plugins, registrations, "registerGuiHandlers", plugin -> plugin.registerGuiHandlers(registrations));
        registrations.layOutRecipes();
        run(plugins, registrations, "onRuntimeAvailable", plugin -> plugin.onRuntimeAvailable(registrations));
        return registrations;
    }

    private static void run(List<IModPlugin> plugins, JeiRegistrations registrations, String hook,
            Consumer<IModPlugin> call) {
        for (IModPlugin plugin : plugins) {
            try {
                call.accept(plugin);
            } catch (RuntimeException | LinkageError e) {
                registrations.errors.add(plugin.getPluginUid() + " " + hook + ": " + e);
            }
        }
    }
}
