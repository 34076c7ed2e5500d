/*
 * Runs in three phases that must happen in this order: a pass over classpath.txt fills
 * target/classes and gathers the manifest packages and resource directories, one aapt call then
 * consumes both collections, and only after it succeeds is the properties file written. Unpacked
 * AARs are kept in target/aars and reused on later runs. Plain copies of a class never replace a
 * file already in target/classes, so the first classpath entry holding that class wins. Remapped
 * copies always overwrite.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * generate-sources step of the Maven build: unpacks the AARs on the classpath into target/classes,
 * rebuilds android.arch.lifecycle / android.arch.core from the androidx 2.0.0 classes, runs
 * Debian's aapt over the app's and the AARs' resources to make R and resources.ap_, and writes
 * Robolectric's test_config.properties. Argument: the target directory, where
 * dependency:build-classpath wrote classpath.txt; ASM comes on this program's own classpath.
 */
public class Prepare {

    /**
     * Added first to the ordered package set, so it always leads the --extra-packages list.
     */
    static final String APP_PACKAGE = "com.priletix.skincommon";
    /**
     * Passed to aapt with -I, the base package whose resources the app and AAR resources may refer
     * to.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is required. Making the path absolute means getParent below is never null, and
        // it yields the project directory that holds src/main.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path base = target.getParent();
        Path classes = target.resolve("classes");
        Path aars = target.resolve("aars");
        Files.createDirectories(classes);

        List<String> command = new ArrayList<>();
        // Insertion order with duplicates dropped: two AARs whose manifests share a package add it
        // once.
        Set<String> packages = new LinkedHashSet<>();
        packages.add(APP_PACKAGE);
        // A HashSet of TreeSets compares the sets by content, so two AARs declaring the same
        // symbols count as one entry.
        Set<Set<String>> symbolSets = new HashSet<>();
        List<Path> resDirs = new ArrayList<>();

        // The file holds one line joined by the platform path separator. The trim drops the
        // trailing newline, which would otherwise stay on the last entry's name.
        String classpath = new String(Files.readAllBytes(target.resolve("classpath.txt"))).trim();
        for (String entry : classpath.split(File.pathSeparator)) {
            File file = new File(entry);
            String name = file.getName();
            // Example: lifecycle-runtime-2.0.0.aar on a path containing androidx/lifecycle is
            // arch, and so is core-common-2.0.0.jar under androidx/arch/core. A core-2.0.0 jar
            // under any other group is not.
            boolean arch = name.matches("(lifecycle|core)-.*2\\.0\\.0\\.(aar|jar)")
                    && (entry.contains("androidx/lifecycle") || entry.contains("androidx/arch/core"));
            if (name.endsWith(".aar")) {
                // Drops the four-character ".aar", so lifecycle-runtime-2.0.0.aar unpacks into
                // aars/lifecycle-runtime-2.0.0.
                Path dir = aars.resolve(name.substring(0, name.length() - 4));
                if (!Files.isDirectory(dir)) {
                    unzip(new ZipInputStream(Files.newInputStream(file.toPath())), dir);
                }
                Path jar = dir.resolve("classes.jar");
                if (Files.exists(jar)) {
                    // The plain copy comes first, so an arch AAR leaves both its androidx classes
                    // and the remapped android.arch ones in target/classes.
                    copyClasses(jar.toFile(), classes, false);
                    if (arch) {
                        copyClasses(jar.toFile(), classes, true);
                    }
                }
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    for (File lib : libs.toFile().listFiles()) {
                        if (lib.getName().endsWith(".jar")) {
                            copyClasses(lib, classes, false);
                        }
                    }
                }
                // Every AAR is expected to contain AndroidManifest.xml; if it is absent,
                // readAllBytes throws and the whole step fails.
                String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) {
                    packages.add(m.group(1));
                }
                Path res = dir.resolve("res");
                Path rTxt = dir.resolve("R.txt");
                if (Files.isDirectory(res) && res.toFile().list().length > 0) {
                    Set<String> symbols = new TreeSet<>();
                    if (Files.exists(rTxt)) {
                        // A line such as "int string app_name 0x7f0b0001" yields "string
                        // app_name". The id is dropped, so it plays no part in the duplicate
                        // check.
                        for (String line : Files.readAllLines(rTxt)) {
                            String[] parts = line.split(" ");
                            if (parts.length > 2) {
                                symbols.add(parts[1] + " " + parts[2]);
                            }
                        }
                    }
                    // androidx twins of the support libraries declare the same resources: aapt 1
                    // can't take both, and R in either package gets the same names.
                    if (symbols.isEmpty() || symbolSets.add(symbols)) {
                        // add returns false when an equal symbol set was already recorded, so the
                        // later AAR's res is skipped. A directory whose R.txt is absent or has no
                        // usable line is always kept.
                        resDirs.add(res);
                    }
                }
            } else if (arch) {
                // Plain jars reach target/classes only when they are arch artifacts, and then only
                // in remapped form.
                copyClasses(file, classes, true);
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // Built after the loop because it needs the complete package set and resource list. The
        // app's res is passed first, then the AAR directories in classpath order.
        command.add("aapt");
        command.add("package");
        command.add("-f");
        command.add("-m");
        command.add("--auto-add-overlay");
        command.add("--extra-packages");
        // Example: the app package followed by two AAR packages gives "app:a.b:c.d".
        command.add(String.join(":", packages));
        command.add("-M");
        command.add(manifest.toString());
        command.add("-I");
        command.add(FRAMEWORK);
        command.add("-S");
        command.add(base.resolve("src/main/res").toString());
        for (Path res : resDirs) {
            command.add("-S");
            command.add(res.toString());
        }
        command.add("-A");
        command.add(base.resolve("src/main/assets").toString());
        command.add("-J");
        command.add(rDir.toString());
        command.add("-F");
        command.add(apk.toString());
        // inheritIO sends aapt's output to this process's console, and waitFor blocks until aapt
        // exits.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }

        // Placed under test-classes, so the file sits on the test classpath at the
        // com/android/tools resource path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The merged-manifest key receives the app's own source manifest path. The file is written
        // with the platform default charset.
        Files.write(config, ("android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n").getBytes());
    }

    static void unzip(ZipInputStream in, Path dir) throws IOException {
        // The try takes ownership of the caller's stream and closes it even when an entry fails.
        try (ZipInputStream zip = in) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // An entry named like "../a.txt" normalizes to a path outside dir and is skipped
                // by the check below.
                Path out = dir.resolve(entry.getName()).normalize();
                if (!out.startsWith(dir)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // An archive may list a file without a separate entry for its folder, so the
                    // parent is created here.
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry's bytes, because the stream ends at the entry
                    // boundary. REPLACE_EXISTING lets a rerun over an existing directory succeed.
                    Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Copies the classes of a jar into dir; with remap, androidx arch classes go to android.arch. */
    static void copyClasses(File jar, Path dir, boolean remap) throws IOException {
        // Works on slash-separated internal names by prefix. For example,
        // androidx/lifecycle/Lifecycle becomes android/arch/lifecycle/Lifecycle, and any other
        // name is returned unchanged.
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                if (name.startsWith("androidx/lifecycle/")) {
                    return "android/arch/lifecycle/" + name.substring("androidx/lifecycle/".length());
                }
                if (name.startsWith("androidx/arch/core/")) {
                    return "android/arch/core/" + name.substring("androidx/arch/core/".length());
                }
                return name;
            }
        };
        try (ZipFile zip = new ZipFile(jar)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = entry.getName();
                // META-INF classes, such as versioned copies, are skipped along with every
                // non-class entry.
                if (!name.endsWith(".class") || name.startsWith("META-INF")) {
                    continue;
                }
                byte[] bytes;
                try (InputStream in = zip.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                if (remap) {
                    // With flags 0 nothing is recomputed: ClassRemapper rewrites the type names
                    // inside the existing frames and descriptors.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                    // Strips the six-character ".class", maps, then appends it again. For example,
                    // androidx/arch/core/util/Function.class becomes
                    // android/arch/core/util/Function.class.
                    name = remapper.map(name.substring(0, name.length() - 6)) + ".class";
                }
                Path out = dir.resolve(name);
                // Only unremapped copies defer to an existing file; remapped output always
                // overwrites.
                if (Files.exists(out) && !remap) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // FileOutputStream truncates any existing file before the bytes are written.
                try (OutputStream os = new FileOutputStream(out.toFile())) {
                    os.write(bytes);
                }
            }
        }
    }
}
