/*
 * Copies four fields out of the JSON once, at construction; later changes to the JSONObject are
 * not seen.
 */
package app.server

import org.json.JSONObject

/**
 * The page's Vinyl profile, read from the JSON it passes to vinylProfileChanged.
 */
class Profile(json: JSONObject) {
    /**
     * optBoolean yields false for a missing key, so an absent flag reads as false.
     */
    val isOnline = json.optBoolean("isOnline")
    val active = json.optBoolean("active")
    val authenticated = json.optBoolean("authenticated")
    /**
     * Null when the key is absent or holds JSON null; any other value is read with getString.
     */
    val externalUserId: String? = if (json.isNull("externalUserId")) null else json.getString("externalUserId")
}
