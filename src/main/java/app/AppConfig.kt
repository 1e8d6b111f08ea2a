package app

object AppConfig {
    const val startupValue = 0
}
