package app.misc

object AppConstants {
    const val DEFAULT_VALUE = 0
}
