// Stand-in host: applies the mod's mixins as far as it uses them, running each @Inject handler at the TAIL of the stand-in method it targets.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    /** Handlers by "target class.method@At value", each with an instance of its mixin. */
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    private record Handler(Object mixin, Method method) {
    }

    private Mixins() {
    }

    /**
     * Reads a mixin config from the class path and keeps the @Inject handlers of its mixins. As Mixin
     * merges a handler into its target, the mixin class can't be made as it is (it is abstract), so a
     * concrete copy of it is defined for the handlers to run on.
     */
    static void load(ClassLoader loader, String config) {
        try (InputStream in = loader.getResourceAsStream(config)) {
            JsonObject json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement entry : json.getAsJsonArray("mixins")) {
                String name = json.get("package").getAsString() + "." + entry.getAsString();
                ClassNode node = new ClassNode();
                try (InputStream bytes = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    new ClassReader(bytes).accept(node, 0);
                }
                node.access &= ~Opcodes.ACC_ABSTRACT;
                ClassWriter writer = new ClassWriter(0);
                node.accept(writer);
                byte[] copy = writer.toByteArray();
                Class<?> type = new ClassLoader(loader) {
                    Class<?> define() {
                        return defineClass(name, copy, 0, copy.length);
                    }
                }.define();
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object mixin = constructor.newInstance();

                // @Mixin is kept in the class file only; its value lists the target classes.
                AnnotationNode target = node.invisibleAnnotations.stream()
                        .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
                @SuppressWarnings("unchecked")
                List<Type> targets = (List<Type>) target.values.get(target.values.indexOf("value") + 1);
                for (Method handler : type.getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    if (inject == null) continue;
                    handler.setAccessible(true);
                    for (Type targetType : targets) {
                        for (String method : inject.method()) {
                            for (At at : inject.at()) {
                                HANDLERS.computeIfAbsent(targetType.getClassName() + "." + method + "@" + at.value(), k -> new ArrayList<>())
                                        .add(new Handler(mixin, handler));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot apply the mixins of " + config, e);
        }
    }

    /** Called by a stand-in method as it ends: runs the handlers injected at its TAIL with its arguments. */
    public static void tail(Object target, String method, Object... args) {
        for (Handler handler : HANDLERS.getOrDefault(target.getClass().getName() + "." + method + "@TAIL", List.of())) {
            Object[] withInfo = Arrays.copyOf(args, args.length + 1);
            withInfo[args.length] = new CallbackInfo(method, false);
            try {
                handler.method().invoke(handler.mixin(), withInfo);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin handler failed: " + handler.method(), e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
