/*
 * Parses the url once and derives every other uri from it in the init block; rootUri is the very
 * same object as baseUri.
 */
package app.server

import android.net.Uri

/**
 * Splits a server url such as https://host/app/Mobile%20App: the server's base (and root) is the
 * url without its last path segment, https://host/app, and the home page is the url itself, or
 * homePageUrl when one is given. Throws IllegalArgumentException for a url that is not http(s)
 * with a host.
 */
class ServerUrlParts(url: String, homePageUrl: String?) {
    val uri: Uri = Uri.parse(url)
    @JvmField
    val baseUri: Uri
    val rootUri: Uri
    @JvmField
    val homePageUri: Uri

    init {
        require((uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()) { "Invalid server url: $url" }
        val segments = uri.pathSegments
        // Keeps scheme and authority, drops the query and fragment, and re-appends every decoded
        // path segment but the last. A path of /a/b with ?x=1 gives /a, and a single segment gives
        // an empty path.
        baseUri = uri.buildUpon().path(null).query(null).fragment(null).apply {
            segments.dropLast(1).forEach { appendPath(it) }
        }.build()
        rootUri = baseUri
        homePageUri = if (homePageUrl == null) uri else Uri.parse(homePageUrl)
    }
}
