package androidx.navigation

import android.os.Bundle
import androidx.collection.ArrayMap
import java.lang.reflect.Method
import kotlin.reflect.KClass

object g_2 {

    /**
     * A Class array whose only element is Bundle.
     */
    val a = arrayOf(Bundle::class.java)
    /**
     * Maps each NavArgs class to a reflected Method.
     */
    val b = ArrayMap<KClass<out NavArgs>, Method>()
}
