/*
 * Keeps the logged-in user and real-name data as JSON in two private SharedPreferences files,
 * behind a process-wide singleton. Each read parses the stored JSON again and caches the result in
 * a field. The exception is a user saved with saveToDisk false, which is served from memory until
 * clearLoginState or the next saveUser. saveUser always clears the earlier login state first.
 * isLogin() bases its answer on the user's passengerId, not on the isLogin field.
 */
package cn.com.syrabex.tripbus.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.model.RealNameResponse

import com.google.gson.Gson

/**
 * 登录管理类
 */
class LoginManager private constructor(context: Context) {
    private var mUser: User? = null
    private var mRealUser: RealNameResponse? = null
    private var isLogin = false
    // 只登录在内存中（saveToDisk为false）时，不从preferences读取
    private var inMemoryOnly = false

    val mPreferences: SharedPreferences = context.getSharedPreferences("user_spf", Context.MODE_PRIVATE)
    val mRealPreferences: SharedPreferences =
        context.getSharedPreferences("real_user_spf", Context.MODE_PRIVATE)

    /**
     * Only the user file is wiped, so stored real-name data survives this call.
     */
    fun clearLoginState() {
        mPreferences.edit().clear().commit()
        mUser = null
        isLogin = false
        inMemoryOnly = false
    }

    private fun getCurrentRealUser(clazz: Class<RealNameResponse>): RealNameResponse? {
        var realNameStr = mRealPreferences.getString("real_user_spf", "")
        mRealUser = JsonUtils.parse(realNameStr, clazz)
        return mRealUser
    }

    fun getRealUser(): RealNameResponse? {
        return getCurrentRealUser(RealNameResponse::class.java)
    }

    private fun getCurrentUser(
        clazz: Class<User>
    ) : User ? {
        // In memory-only mode the preferences are not read, so the user exists only in this
        // singleton.
        if (inMemoryOnly) return mUser
        var userStr = mPreferences.getString("user_spf", "")
        mUser = JsonUtils.parse(userStr, clazz)
        return mUser
    }

    fun getUser(): User? {
        return getCurrentUser(User::class.java)
    }

    val user: User?
        @JvmName("user") get() = getUser()

    val realUser: RealNameResponse?
        @JvmName("realUser") get() = getRealUser()

    private fun saveUser(user: User) {
        user.isLogin = true
        mPreferences.edit().putString("user_spf", Gson().toJson(user)).commit()
        mUser = user
        isLogin = true
    }


    /**
     * Returns true only when a user exists and its passengerId is non-empty; for example, a user
     * saved with passengerId "" reports false.
     */
    fun isLogin() : Boolean {
        mUser = getUser()
        return mUser?.passengerId?.let {
            return  !TextUtils.isEmpty(it)
        } ?: run { return false }
    }

    /**
     * The stored real-name data is always erased first, so with saveToDisk false the call only
     * removes the previous data and writes nothing.
     */
    fun saveRealUser(user: RealNameResponse, saveToDisk: Boolean) {
        mRealPreferences.edit().clear().commit()
        mRealUser = null
        if (saveToDisk) {
            mRealPreferences.edit().putString("real_user_spf", Gson().toJson(user)).commit()
            mRealUser = user;
        }

    }

    fun saveUser(user: User, saveToDisk: Boolean) {
        clearLoginState()
        if (saveToDisk) {
            saveUser(user)
        } else {
            user.isLogin = true
            mUser = user
            isLogin = true
            inMemoryOnly = true
        }
    }

    companion object {
        @Volatile
        private var instance : LoginManager ? = null
        /**
         * Uses double-checked locking on a volatile field, and keeps only the application context
         * so the singleton holds no Activity.
         */
        fun getInstance(context: Context) : LoginManager {
            if (instance == null) {
                synchronized(LoginManager::class.java) {
                    if (instance == null) {
                        instance = LoginManager(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }
}
