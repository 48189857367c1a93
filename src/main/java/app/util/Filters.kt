package app.util

/** [base] followed by "key=v1,v2", or [base] alone (null if empty) when there are no values. */
fun buildFilter(base: String, key: String, values: List<String>?): String? =
    values?.takeIf { it.isNotEmpty() }?.joinToString(",", "$base$key=") ?: base.ifEmpty { null }
