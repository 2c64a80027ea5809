/*
 * Declares one file-private string constant, visible only inside this file.
 */
package app.consulting.config

private const val TYPE = "type"
