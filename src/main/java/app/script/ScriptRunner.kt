package app.script

class ScriptRunner {
    // A plain nested object, so Java reads ScriptRunner.Companion.DEFAULT_INT as a static field.
    object Companion {
        const val DEFAULT_INT = 0
    }
}
