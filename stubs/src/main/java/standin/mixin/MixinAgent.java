// Stand-in launch glue: applies mixins when classes load, in place of the mod launcher.
package standin.mixin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Java agent: {@code -javaagent:agent.jar=dphelper.mixins.json} names the mixin config to apply.
 */
public final class MixinAgent {

    /**
     * Internal-name prefixes never handed to Mixin: the JDK, Mixin and ASM themselves, and this glue.
     */
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/", "standin/mixin/"};

    /**
     * The process's own stderr: a test runner may replace System.err with a buffered stream that
     * halting would cut short.
     */
    private static final PrintStream ERR = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

    public static void premain(String agentArgs, Instrumentation inst) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Mixins.addConfiguration(agentArgs);
        MixinEnvironment.getEnvironment(MixinEnvironment.Phase.DEFAULT).setSide(MixinEnvironment.Side.SERVER);
        // The mod launcher moves Mixin through its phases; until DEFAULT no mixin is selected.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (className == null || skipped(className)) {
                    return null;
                }
                String name = className.replace('/', '.');
                try {
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    fail("Mixin could not transform " + name, t);
                    return null;
                }
            }
        });
    }

    private static boolean skipped(String className) {
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The JVM drops whatever a class transformer throws and loads the class unchanged, so a mixin
     * that fails to apply stops the whole process instead.
     */
    static void fail(String message, Throwable cause) {
        ERR.println("[stand-in mixin] " + message);
        if (cause != null) {
            cause.printStackTrace(ERR);
        }
        ERR.flush();
        Runtime.getRuntime().halt(1);
    }
}
