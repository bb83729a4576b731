import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The build's part of ARouter's auto-register step (what its Gradle plugin does): ARouter finds the
 * route tables that arouter-compiler generates by scanning the apk's dex files, which a JVM host has
 * not got. So, after compiling, LogisticsCenter.loadRouterMap() in the class output gets a
 * register(name) call for each generated table in com/alibaba/android/arouter/routes.
 * Run as: java -cp asm.jar build/ArouterRegister.java target/classes
 */
public class ArouterRegister {

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        Path routes = classes.resolve("com/alibaba/android/arouter/routes");
        Path center = classes.resolve("com/alibaba/android/arouter/core/LogisticsCenter.class");
        if (!Files.isDirectory(routes) || !Files.exists(center)) {
            return;
        }
        List<String> tables;
        try (Stream<Path> files = Files.list(routes)) {
            tables = files.map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(".class") && (n.contains("$$Root$$") || n.contains("$$Interceptors$$")
                            || n.contains("$$Providers$$")))
                    .map(n -> "com.alibaba.android.arouter.routes." + n.substring(0, n.length() - 6))
                    .sorted().collect(Collectors.toList());
        }
        ClassReader reader = new ClassReader(Files.readAllBytes(center));
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exceptions);
                if (!name.equals("loadRouterMap")) {
                    return mv;
                }
                return new MethodVisitor(Opcodes.ASM9, mv) {
                    @Override
                    public void visitInsn(int opcode) {
                        if (opcode == Opcodes.RETURN) {
                            for (String table : tables) {
                                super.visitLdcInsn(table);
                                super.visitMethodInsn(Opcodes.INVOKESTATIC, "com/alibaba/android/arouter/core/LogisticsCenter",
                                        "register", "(Ljava/lang/String;)V", false);
                            }
                        }
                        super.visitInsn(opcode);
                    }
                };
            }
        }, 0);
        Files.write(center, writer.toByteArray());
        System.out.println("ArouterRegister: " + tables.size() + " route tables registered");
    }
}
