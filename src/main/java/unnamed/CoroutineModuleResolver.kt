/*
 * Finds the module name of a continuation's class by reflection over Class, Module and
 * ModuleDescriptor. The three Method handles are resolved once and cached in cachedMethods. When
 * the module API cannot be loaded, the noMethods marker is cached, and later calls return null
 * without retrying.
 */
package unnamed

import java.lang.reflect.Method
import kotlin.jvm.JvmField

object CoroutineModuleResolver {
    class ModuleMethods(
        @JvmField val getModuleMethod: Method?,
        @JvmField val getDescriptorMethod: Method?,
        @JvmField val nameMethod: Method?
    )

    @JvmField
    var cachedMethods: ModuleMethods? = null

    @JvmField
    val noMethods = ModuleMethods(null, null, null)

    fun resolveMethods(continuation: ContinuationFrame): ModuleMethods =
        try {
            val getModuleMethod: Method = Class::class.java.getDeclaredMethod("getModule")
            // A null class loader throws at !!, and the catch turns that into noMethods too.
            val moduleClass: Class<*> = continuation.javaClass.classLoader!!.loadClass("java.lang.Module")
            val getDescriptorMethod: Method = moduleClass.getDeclaredMethod("getDescriptor")
            val moduleDescriptorClass: Class<*> =
                continuation.javaClass.classLoader!!.loadClass("java.lang.module.ModuleDescriptor")
            val nameMethod: Method = moduleDescriptorClass.getDeclaredMethod("name")
            ModuleMethods(getModuleMethod, getDescriptorMethod, nameMethod).also { cachedMethods = it }
        } catch (e: Exception) {
            // cache the empty marker when the module API is missing
            noMethods.also { cachedMethods = it }
        }

    public fun getModuleName(continuation: ContinuationFrame): String? {
        val methods = cachedMethods ?: resolveMethods(continuation)
        // Identity check against the single cached failure marker, whose methods are all null.
        if (methods === noMethods) return null
        val module = methods.getModuleMethod?.invoke(continuation.javaClass) ?: return null
        val descriptor =  methods.getDescriptorMethod?.invoke(module) ?: return null
        return methods.nameMethod?.invoke(descriptor) as? String
    }
}
