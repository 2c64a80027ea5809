/*
 * Keeps app options in one private SharedPreferences file and chooses the typed accessor from the
 * runtime class name of the value. get chooses the getter from the default's type, so the default
 * must have the same type as the stored value. put chooses the setter from the value's own type.
 * Every write uses commit, which writes synchronously.
 */
package app.common.util

import android.content.Context

/**
 * App偏好设置存储
 */
object PreferenceStore {
    private var FILE_NAME = "psychologist_options"

    fun clear(context: Context) {

        // Empties the whole file, including keys that were not written through put.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit()
    }


    operator fun get(context: Context, key: String, defValue: Any): Any? {
        val type = defValue.javaClass.simpleName
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // A boxed Kotlin Int reports Integer as its simple name. A default of any other type, such
        // as Double, returns null without reading the file.
        if ("Integer" == type) {
            return sp.getInt(key, defValue as Int)
        } else if ("Boolean" == type) {
            return sp.getBoolean(key, defValue as Boolean)
        } else if ("String" == type) {
            return sp.getString(key, defValue as String)
        } else if ("Float" == type) {
            return sp.getFloat(key, defValue as Float)
        } else if ("Long" == type) {
            return sp.getLong(key, defValue as Long)
        }
        return null
    }

    /**
     * 清除key
     */
    fun remove(context: Context, key: String) {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val ed = sp.edit()
        ed.remove(key)
        ed.commit()
    }

    fun put(context: Context, key: String, value: Any?) {

        // null or unsupported types store nothing, the editor is still committed
        val type: String? = value?.javaClass?.simpleName

        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        if ("Integer" == type) {
            editor.putInt(key, value as Int)
        } else if ("Boolean" == type) {
            editor.putBoolean(key, value as Boolean)
        } else if ("String" == type) {
            editor.putString(key, value as String)
        } else if ("Float" == type) {
            editor.putFloat(key, value as Float)
        } else if ("Long" == type) {
            editor.putLong(key, value as Long)
        }
        // The Boolean result of commit is ignored, so a failed write is not reported.
        editor.commit()
    }
}
