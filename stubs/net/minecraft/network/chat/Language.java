// Stand-in of the host (net.minecraft.locale, kept beside the chat texts): the en_us texts of every assets/*/lang/en_us.json on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class Language {
    private static final Pattern ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    /**
     * Any letter is filled in here as if it were %s. The game accepts only %s and %%, and on any
     * other letter it shows the whole pattern unformatted.
     */
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> texts;

    private Language() {}

    static String format(String key, Object[] args) {
        String pattern = texts().get(key);
        if (pattern == null) return key;
        Matcher matcher = ARGUMENT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // When the index is past the arguments, this stub leaves only that placeholder as
                // written. The game instead shows the whole pattern unformatted.
                replacement = index >= 0 && index < args.length ? text(args[index]) : matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String text(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    private static synchronized Map<String, String> texts() {
        if (texts == null) {
            Map<String, String> loaded = new HashMap<>();
            Set<String> seen = new HashSet<>();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) scan(new File(entry), loaded, seen);
            }
            try {
                ClassLoader loader = Language.class.getClassLoader();
                for (Enumeration<URL> roots = loader.getResources("assets"); roots.hasMoreElements(); ) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("file")) scan(new File(root.toURI()).getParentFile(), loaded, seen);
                    else if (root.openConnection() instanceof JarURLConnection jar) scan(new File(jar.getJarFileURL().toURI()), loaded, seen);
                }
            } catch (Exception e) {
                System.err.println("Language: cannot list class path roots: " + e);
            }
            texts = loaded;
        }
        return texts;
    }

    private static void scan(File root, Map<String, String> texts, Set<String> seen) {
        if (!seen.add(root.getAbsolutePath())) return;
        try {
            if (root.isDirectory()) {
                Path assets = root.toPath().resolve("assets");
                if (!Files.isDirectory(assets)) return;
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (InputStream in = Files.newInputStream(file)) { read(in, texts); }
                    }
                }
            } else if (root.isFile() && root.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root)) {
                    for (JarEntry entry : jar.stream().filter(e -> ENTRY.matcher(e.getName()).matches()).toList()) {
                        try (InputStream in = jar.getInputStream(entry)) { read(in, texts); }
                    }
                    // A manifest-only jar (as test runners use) names the real class path entries.
                    String classPath = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Class-Path");
                    if (classPath != null) {
                        for (String link : classPath.trim().split("\\s+")) {
                            if (!link.isEmpty()) scan(new File(root.toURI().resolve(link)), texts, seen);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("Language: cannot read " + root + ": " + e);
        }
    }

    private static void read(InputStream in, Map<String, String> texts) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            if (json instanceof JsonObject object) {
                object.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) texts.put(e.getKey(), e.getValue().getAsString()); });
            }
        }
    }
}
