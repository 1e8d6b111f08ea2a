/*
 * Wraps a callback as an action whose execute invokes it with this trigger.
 */
package app.callback

class ActionTrigger(val callback: (ActionTrigger) -> Unit, runAtStart: Boolean, loading: Boolean) :
    BaseAction(loading) {
    override fun execute() = callback(this)
}
