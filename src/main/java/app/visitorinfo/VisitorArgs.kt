/*
 * Declares a string constant visible only inside this file.
 */
package app.visitorinfo

private const val visitorKey = "visitor"
