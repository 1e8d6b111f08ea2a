/*
 * Shared reflection data for NavArgs classes, kept in one singleton: a parameter-type array
 * holding only Bundle, and a per-class cache of Method objects.
 */
package androidx.navigation

import android.os.Bundle
import androidx.collection.ArrayMap
import java.lang.reflect.Method
import kotlin.reflect.KClass

object NavArgsReflection {

    /**
     * A Class array whose only element is Bundle.
     */
    val methodSignature = arrayOf(Bundle::class.java)
    /**
     * Maps each NavArgs class to a reflected Method.
     */
    val methodMap = ArrayMap<KClass<out NavArgs>, Method>()
}
