package time

/** The chat screen's name for the server-time helper [app.time.TimeUtils]. */
typealias TimeUtil = app.time.TimeUtils
