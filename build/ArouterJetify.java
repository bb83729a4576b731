/*
 * Merges the jars named after the output path into one jar, keeping the first entry of each path
 * and dropping directory entries. Class files under the arouter compiler package go through an ASM
 * visitor chain that swaps the support Fragment name for the AndroidX one inside string constants,
 * namely static field constant values and ldc literals. Every other entry is copied byte for byte.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The build's part of Jetifier for arouter-compiler: the processor looks its types up by support-library
 * names (android.support.v4.app.Fragment), which an AndroidX app has not got, so it fails. This writes one
 * processor jar from the jars given, with those names moved to their AndroidX ones.
 * Run as: java -cp asm.jar build/ArouterJetify.java OUT.jar IN.jar...
 */
public class ArouterJetify {

    /**
     * This is a plain substring replace, so longer names that share the prefix change too:
     * android.support.v4.app.FragmentActivity becomes androidx.fragment.app.FragmentActivity.
     */
    private static String jetify(String value) {
        return value.replace("android.support.v4.app.Fragment", "androidx.fragment.app.Fragment");
    }

    private static byte[] rewrite(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        // Flags 0 means no max or frame recomputation, which is not needed because swapping one
        // string constant for another leaves every stack shape unchanged.
        ClassWriter writer = new ClassWriter(0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
                return super.visitField(access, name, desc, sig, value instanceof String ? jetify((String) value) : value);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, sig, exceptions)) {
                    @Override
                    public void visitLdcInsn(Object value) {
                        super.visitLdcInsn(value instanceof String ? jetify((String) value) : value);
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        // ZipOutputStream rejects a second entry with the same name, so a path already written
        // from an earlier jar is skipped; the first jar listed wins.
        Set<String> seen = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Path.of(args[0])))) {
            for (int i = 1; i < args.length; i++) {
                try (ZipFile jar = new ZipFile(args[i])) {
                    for (ZipEntry entry : java.util.Collections.list(jar.entries())) {
                        if (entry.isDirectory() || !seen.add(entry.getName())) {
                            continue;
                        }
                        byte[] bytes;
                        try (InputStream in = jar.getInputStream(entry)) {
                            bytes = in.readAllBytes();
                        }
                        if (entry.getName().startsWith("com/alibaba/android/arouter/compiler/") && entry.getName().endsWith(".class")) {
                            bytes = rewrite(bytes);
                        }
                        // A fresh entry carrying only the name, so sizes and CRC are computed from
                        // the bytes written, which differ from the input for rewritten classes.
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        out.write(bytes);
                        out.closeEntry();
                    }
                }
            }
        }
    }
}
