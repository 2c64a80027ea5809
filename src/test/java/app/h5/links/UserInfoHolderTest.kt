/*
 * Checks that a user stored through the shared UserInfoHolder is read back by a newly built
 * holder, so the user outlives the in-memory instance. It also checks that storing null removes
 * the user.
 */
package app.h5.links

import com.fenvavex.psychologist.login.bean.UserInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs under Robolectric, so Android framework calls work on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class UserInfoHolderTest {

    /** A holder as the next start of the app makes it: nothing in memory yet. */
    private fun freshHolder(): UserInfoHolder =
        UserInfoHolder::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    @Test
    fun storedUserIsReadBackAfterRestartAndClearingForgetsIt() {
        UserInfoHolder.getInstance()?.userInfo = UserInfoBean(sid = "s-1", cons_id = 7, cons_phone = "13800000000")

        // The new holder has nothing in memory, so these values can only come from what the shared
        // holder stored.
        val again = freshHolder().userInfo
        assertEquals("s-1", again?.sid)
        assertEquals(7, again?.cons_id)
        assertEquals("13800000000", again?.cons_phone)

        // Storing null clears the stored user, so the next fresh holder reads null.
        UserInfoHolder.getInstance()?.userInfo = null
        assertNull(freshHolder().userInfo)
    }
}
