/*
 * Marker interface with no members; WebViewBridge implements it around a WebView.
 */
package app.server

interface Bridge
