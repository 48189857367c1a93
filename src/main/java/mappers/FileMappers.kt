package mappers

import com.coyoapp.messenger.android.io.persistence.data.FileDetails

object FileMappers {
    /** The file's web address (a path is taken relative to the server). */
    fun fromFileDetails(fileDetails: FileDetails): String = fileDetails.url ?: "/files/${fileDetails.parent}/${fileDetails.id}"
}
