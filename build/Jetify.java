/*
 * Rewrites class files in place under each PACKAGE-DIR resolved inside CLASSES-DIR, moving
 * support-library type names to AndroidX ones. Each file whose raw bytes contain the text
 * android/support/ goes through an ASM ClassRemapper driven by REMAPPER, which looks up the
 * longest matching prefix in MAP. Other files and missing folders are skipped. The printed count
 * is of files rewritten.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * The build's part of Jetifier: libraries published against the old support library (SmartRefresh kernel,
 * ARouter api) get their support-library type names moved to the AndroidX ones the app has, as Android's
 * build does for AndroidX apps. Rewrites the class files under the given folders in place.
 * Run as: java -cp asm.jar:asm-tree.jar:asm-commons.jar build/Jetify.java CLASSES-DIR PACKAGE-DIR...
 */
public class Jetify {

    /**
     * Keys are internal-name prefixes, so nested and longer names follow them:
     * android/support/v7/widget/RecyclerView$Adapter becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter, and the NestedScrolling key also covers
     * NestedScrollingChild.
     */
    private static final Map<String, String> MAP = Map.ofEntries(
            Map.entry("android/support/annotation/", "androidx/annotation/"),
            Map.entry("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
            Map.entry("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
            Map.entry("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
            Map.entry("android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"),
            Map.entry("android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"),
            Map.entry("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
            Map.entry("android/support/v4/view/NestedScrolling", "androidx/core/view/NestedScrolling"),
            Map.entry("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"),
            Map.entry("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
            Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
            Map.entry("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
            Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"));

    private static final Remapper REMAPPER = new Remapper() {
        @Override
        public String map(String internalName) {
            // The longest matching prefix wins, which keeps the result independent of the
            // unspecified iteration order of Map.ofEntries should keys overlap.
            String best = null;
            for (String prefix : MAP.keySet()) {
                if (internalName.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            // Example: android/support/annotation/NonNull keeps its tail after the prefix and
            // becomes androidx/annotation/NonNull; unmatched names return unchanged.
            return best == null ? internalName : MAP.get(best) + internalName.substring(best.length());
        }
    };

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        int count = 0;
        for (int i = 1; i < args.length; i++) {
            Path dir = classes.resolve(args[i]);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> walk = Files.walk(dir)) {
                // Paths are collected before writing, so the walk stream is closed before any file
                // is overwritten.
                files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : files) {
                byte[] bytes = Files.readAllBytes(file);
                // ISO-8859-1 maps each byte to one char, so this is a byte-level search; names in
                // the constant pool are stored as that ASCII text.
                if (!new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) {
                    continue;
                }
                // Flags 0 with no ClassReader: frames are remapped by ClassRemapper rather than
                // recomputed, so none of the referenced classes needs to load.
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(bytes).accept(new ClassRemapper(writer, REMAPPER), 0);
                Files.write(file, writer.toByteArray());
                count++;
            }
        }
        System.out.println("Jetify: " + count + " classes");
    }
}
