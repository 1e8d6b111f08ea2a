/*
 * Base for an action that runs through execute() and carries a loading flag fixed at construction.
 */
package app.callback

abstract class BaseAction(val loading: Boolean) {
    abstract fun execute()
}
