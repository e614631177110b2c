// Stand-in helper (no real counterpart): finds data files (data/<ns>/<folder>/**.json) on the classpath, for tags and recipes.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.resources.Identifier;

public final class ClasspathData {
    private ClasspathData() {
    }

    /** Every data/<ns>/<folder>/<path>.json on the classpath, keyed by ns:path (first found wins), sorted by id. */
    public static Map<Identifier, JsonElement> load(String folder) {
        Map<String, URL> files = new TreeMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = ClasspathData.class.getClassLoader();
            }
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                scan(roots.nextElement(), files);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<Identifier, JsonElement> result = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        String marker = "/" + folder + "/";
        for (Map.Entry<String, URL> file : files.entrySet()) {
            String relative = file.getKey();
            int slash = relative.indexOf('/');
            if (slash < 0 || !relative.endsWith(".json")) {
                continue;
            }
            String namespace = relative.substring(0, slash);
            String rest = relative.substring(slash);
            if (!rest.startsWith(marker)) {
                continue;
            }
            String path = rest.substring(marker.length(), rest.length() - ".json".length());
            Identifier id = Identifier.fromNamespaceAndPath(namespace, path);
            if (result.containsKey(id)) {
                continue;
            }
            try (InputStream in = file.getValue().openStream();
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                result.put(id, JsonParser.parseReader(reader));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return result;
    }

    private static void scan(URL root, Map<String, URL> files) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path base;
            try {
                base = Paths.get(root.toURI());
            } catch (Exception e) {
                return;
            }
            try (Stream<Path> walk = Files.walk(base)) {
                for (Path path : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    String relative = base.relativize(path).toString().replace('\\', '/');
                    files.putIfAbsent(relative, path.toUri().toURL());
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (!entry.isDirectory() && name.startsWith("data/")) {
                        String relative = name.substring("data/".length());
                        String base = root.toString();
                        base = base.substring(0, base.indexOf("!/") + 2);
                        files.putIfAbsent(relative, new URL(base + name));
                    }
                }
            }
        }
    }
}
