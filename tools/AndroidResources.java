/*
 * Regenerates R sources, the resource APK and the Robolectric config, unless the config and
 * resources.ap_ both exist and the APK is newer than every input. The main work runs in one pass.
 * It clears old output and unpacks every AAR: jars go into the class directories, non-XML res
 * files are copied to disk, and XML res is held in memory. It then rewrites that XML and writes it
 * out, collects ids, and runs aapt. The helpers walk, newest and deleteTree all use the same
 * sorted directory listing.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step for Maven (no Android Gradle plugin here): unpacks the AARs that maven-dependency-plugin copied to
 * target/aar (target/aar-test for test scope), rewrites copies of their res for Debian's aapt v1, runs aapt for the
 * R classes and the resource APK, and writes the config Robolectric reads from the test class path.
 */
public class AndroidResources {
    /**
     * These paths are relative, so they resolve against the working directory the tool is started
     * from.
     */
    static final Path T = Path.of("target"), MANIFEST = Path.of("src/main/AndroidManifest.xml"), RES = Path.of("src/main/res");

    public static void main(String[] args) throws Exception {
        Path ap = T.resolve("resources.ap_"), gen = T.resolve("generated-sources/r"), out = T.resolve("aar-res");
        Path config = T.resolve("test-classes/com/android/tools/test_config.properties");
        // Skips only when the newest modification time under tools, manifest, res and both AAR
        // directories is strictly older than the APK; a missing directory adds nothing to that
        // maximum.
        if (Files.exists(config) && Files.exists(ap) && newest(Path.of("tools"), MANIFEST, RES, T.resolve("aar"), T.resolve("aar-test"))
                < Files.getLastModifiedTime(ap).toMillis()) return;
        // Old output must go: Files.copy below has no REPLACE_EXISTING and would throw on a file
        // left from the previous run.
        deleteTree(out);
        deleteTree(gen);
        // Held until every AAR is read, because a macro may be defined in one file and used in
        // another; the TreeMap also gives a fixed write order.
        Map<Path, String> xml = new TreeMap<>();
        // Each AAR's res directory and the generated ids directory are appended later as further
        // -S arguments.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST.toString(),
                "-I", T.resolve("android-all-14.jar").toString(), "-J", gen.toString(), "-F", ap.toString(), "-S", RES.toString()));
        Set<String> packages = new TreeSet<>();
        // Each pair is the AAR source directory and the class directory its jars unpack into.
        for (String[] dirs : new String[][] {{"aar", "classes"}, {"aar-test", "test-classes"}}) {
            for (Path aar : walk(T.resolve(dirs[0]))) {
                if (!aar.toString().endsWith(".aar")) continue;
                // The AAR file name without .aar becomes its own subdirectory under aar-res,
                // keeping resources of different AARs apart.
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", ""), pkg = null;
                // hasR stays true when there is no R.txt; only an R.txt of size zero clears it.
                boolean hasRes = false, hasR = true;
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || n.matches("libs/.*\\.jar")) unjar(zip.getInputStream(e), T.resolve(dirs[1]));
                        else if (n.equals("R.txt")) hasR = e.getSize() != 0;
                        else if (n.equals("AndroidManifest.xml")) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                            if (m.find()) pkg = m.group(1);
                        } else if (n.startsWith("res/")) {
                            hasRes = true;
                            Path p = out.resolve(name).resolve(n);
                            if (n.endsWith(".xml")) xml.put(p, new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                            else {
                                Files.createDirectories(p.getParent());
                                Files.copy(zip.getInputStream(e), p);
                            }
                        }
                    }
                }
                if (hasRes) cmd.addAll(List.of("-S", out.resolve(name).resolve("res").toString()));
                if (hasR && pkg != null) packages.add(pkg); // an AAR with an empty R.txt has no R class to provide
            }
        }
        // aapt v1 knows no <macro>: drop them and put each value where @macro/X stands
        Map<String, String> macros = new HashMap<>();
        // The leading \s* lets the removal take the macro's indentation with it; a value
        // containing '<' does not match.
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Map.Entry<Path, String> e : xml.entrySet()) {
            Matcher m = macro.matcher(e.getValue());
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            e.setValue(m.replaceAll(""));
        }
        // aapt v1 rejects @id/x that it has not seen declared yet (AAPT2 does not): declare every one in an extra res dir
        Set<String> ids = new TreeSet<>();
        for (Map.Entry<Path, String> e : xml.entrySet()) {
            // For example, a macro x with value @string/y turns "@macro/x" into "@string/y", and
            // <dimen name="w">50%</dimen> becomes <item type="dimen" name="w">50%</item>.
            String s = Pattern.compile("@macro/([\\w.]+)").matcher(e.getValue()).replaceAll(m -> Matcher.quoteReplacement(macros.get(m.group(1))))
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                    .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                    .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            // Ids are collected from the rewritten text, so ids produced by macro substitution are
            // included.
            referencedIds(s, ids);
            Files.createDirectories(e.getKey().getParent());
            Files.writeString(e.getKey(), s);
        }
        // The app's own layouts may also reference ids, so they are scanned as well.
        for (Path p : walk(RES)) if (p.toString().endsWith(".xml")) referencedIds(Files.readString(p), ids);
        Path idsXml = out.resolve("ids/res/values/ids.xml");
        Files.createDirectories(idsXml.getParent());
        // For ids {a, b} this writes <resources>, then one <item type="id" name="a"/> line per id,
        // then </resources>.
        Files.writeString(idsXml, ids.stream().map(i -> "<item type=\"id\" name=\"" + i + "\"/>\n")
                .collect(Collectors.joining("", "<resources>\n", "</resources>\n")));
        // The -S path is aar-res/ids/res. Packages are joined with colons in sorted order, so
        // {a.b, c.d} gives "a.b:c.d".
        cmd.addAll(List.of("-S", idsXml.getParent().getParent().toString(), "--extra-packages", String.join(":", packages)));
        Files.createDirectories(gen);
        // aapt output goes straight to the build log; a nonzero exit aborts with the full command.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
        Files.createDirectories(config.getParent());
        // All paths are written absolute, so the properties work whatever directory the tests run
        // from.
        Files.writeString(config, "android_merged_manifest=" + MANIFEST.toAbsolutePath() + "\nandroid_resource_apk=" + ap.toAbsolutePath()
                + "\nandroid_merged_assets=" + Path.of("src/main/assets").toAbsolutePath() + "\nandroid_custom_package=com.fenvolia\n");
    }

    static void referencedIds(String xml, Set<String> into) {
        Matcher m = Pattern.compile("\"@id/([\\w.]+)\"").matcher(xml);
        while (m.find()) into.add(m.group(1));
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST") || e.getName().endsWith("module-info.class")) continue;
            Path p = dir.resolve(e.getName());
            Files.createDirectories(p.getParent());
            // REPLACE_EXISTING lets a later jar overwrite an entry of the same name from an
            // earlier one.
            Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<Path> walk(Path dir) throws IOException {
        if (!Files.exists(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorting places a directory before everything beneath it; deleteTree relies on this
            // order.
            return s.sorted().collect(Collectors.toList());
        }
    }

    static long newest(Path... roots) throws IOException {
        long max = 0;
        for (Path r : roots) for (Path p : walk(r)) max = Math.max(max, Files.getLastModifiedTime(p).toMillis());
        return max;
    }

    static void deleteTree(Path dir) throws IOException {
        List<Path> all = walk(dir);
        // Walking the sorted list backwards deletes the contents of each directory before the
        // directory itself.
        for (int i = all.size() - 1; i >= 0; i--) Files.delete(all.get(i));
    }
}
