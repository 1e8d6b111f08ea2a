package com.onesignal.shortcutbadger.impl;

/**
 * Stand-in for the push SDK's Sony launcher badger type, which is not served here. The app only
 * names the type.
 */
public class SonyHomeBadger {
}
