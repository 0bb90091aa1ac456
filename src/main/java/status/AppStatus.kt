package status

/** What the visitor can start now: a chat or a call, with operators online or not. */
enum class AppStatus { Online, Offline, CallOnline, CallOffline }
