/*
 * Keeps the logged-in user's UserInfoBean in one process-wide instance, backed by a JSON string in
 * PrefsStore. Reading userInfo parses the stored JSON on first use and caches the result.
 * Assigning it updates the cache and rewrites the stored JSON, with null stored as an empty
 * string.
 */
package app.h5.links

import android.text.TextUtils
import app.init.PrefsStore
import com.fenvavex.psychologist.MyApplication
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.network.gson.JsonUtils

class UserInfoHolder private constructor(){

    // Read from the stored JSON on first access; writes go back to the stored JSON
    var userInfo: UserInfoBean? = null
        get() {
            if (field==null){
                var userInfoStr= MyApplication.getInstance()?.let { PrefsStore.getUserInfoJson(it) }
                // A missing or empty string, including when MyApplication.getInstance() gives
                // null, returns null without caching, so the next read checks storage again.
                return if (TextUtils.isEmpty(userInfoStr)){
                    null
                } else{
                    field = JsonUtils.GsonToBean(
                        userInfoStr,
                        UserInfoBean::class.java
                    )
                    field
                }
            }else{
                return field
            }
        }
        set(value) {
            field = value
            if (value != null) {
                var userInfoJson: String = JsonUtils.GsonString(value)
                    MyApplication.getInstance()?.let { PrefsStore.setUserInfoJson(it, userInfoJson) }
            }else{
                // Storing an empty string makes later getter reads find no user.
                MyApplication.getInstance()?.let { PrefsStore.setUserInfoJson(it, "") }

            }
        }

   companion object{
       @Volatile
       private var instance: UserInfoHolder? = null

       fun getInstance(): UserInfoHolder? {
           // The @Volatile field and the second null check inside the lock keep two threads from
           // creating separate instances.
           if (instance == null) {
               synchronized(UserInfoHolder::class.java) {
                   if (instance == null) {
                       instance = UserInfoHolder()
                   }
               }
           }
         return instance
       }
   }

}
