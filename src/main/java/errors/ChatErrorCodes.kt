package chat.errors

// Kotlin beside the Java codes of chat/errors (javac compiles that folder whole).

/** The codes of the form errors (FormContextCompleted). */
enum class FormErrorCode(val code: Int) {
    FormContextCompleted(16001)
}

/** Errors the repositories give themselves, with the codes of their chat/errors classes. */
enum class RepositoryErrorCode(val code: Int) {
    FormContextCompletedButDepartmentStatusDiffers(16101)
}
