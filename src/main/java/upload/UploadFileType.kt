package upload

/** What a sent message carries; the server takes it as the upload's kind. */
enum class UploadFileType { Text, Image, Video, Audio, VoiceNote, Document }
