/*
 * Holds one Kotlin reflection factory, chosen once in the static initializer, and forwards each
 * static call to it.
 */
package unnamed;

import kotlin.SinceKotlin;

public class Reflection {
    public static final ReflectionFactory factory;
    public static final KClass[] emptyKClassArray;

    static {
        ReflectionFactory reflectionFactory = null;
        try {
            // Loads the full implementation by name so it is used only when present. Any of the
            // caught exceptions leaves the variable null, and the basic factory is built instead.
            reflectionFactory = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // the full reflection implementation is optional; fall back to the basic factory
        }
        if(reflectionFactory == null){
            reflectionFactory = new ReflectionFactory();
        }
        factory = reflectionFactory;
        // A single zero-length array that callers can share.
        emptyKClassArray = new KClass[0];
    }

    public static KFunction function(FunctionReference functionReference) {
        // The factory's return value is ignored, and the same reference is handed back.
        Reflection.factory.function(functionReference);
        return functionReference;
    }

    public static KClass getOrCreateKotlinClass(Class cls) {
        return Reflection.factory.getOrCreateKotlinClass(cls);
    }

    @SinceKotlin(version = "1.4")
    public static KDeclarationContainer getOrCreateKotlinPackage(Class cls) {
        return Reflection.factory.getOrCreateKotlinPackage(cls, "");
    }

    @SinceKotlin(version = "1.1")
    public static String renderLambdaToString(Lambda lambda) {
        return Reflection.factory.renderLambdaToString(lambda);
    }
}
