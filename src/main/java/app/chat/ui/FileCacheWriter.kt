/*
 * Copies the stream into the cache directory under a name built from the selected name and the
 * size read from fileSizeRef, and stores the result in fileRef for the caller to read.
 */
package app.chat.ui

import app.color.FileNameGenerator

import kotlin.jvm.internal.Ref

import java.io.InputStream

class FileCacheWriter(
    private val fileRef: Ref.ObjectRef<Any?>,
    private val inputStream: InputStream,
    private val selectedFileName: String,
    private val fileSizeRef: Ref.LongRef
) {
    fun run() {
        fileRef.element = FileNameGenerator.writeFileToCacheDirectory(
            inputStream,
            FileNameGenerator.getFileName(selectedFileName, fileSizeRef.element)
        )
    }
}
