package app.forms

import app.session.AppStatus

/** The key the form shown while operators are [status] is kept under. */
fun formKeyOf(status: AppStatus): String = "form_" + status.name.lowercase()
