/*
 * Sets up app-wide networking and third-party SDKs at startup. configureOkGo builds one
 * OkHttpClient with body-level logging, 60-second timeouts and cookies persisted through
 * SPCookieStore, then installs it as OkGo's global client with no caching and three retries.
 * initUmeng registers WeChat and QQ credentials and a file provider authority with PlatformConfig,
 * then starts UMConfigure with the app key and the channel from ChannelHelper.
 */
package app.init

import android.app.Application
import android.content.Context
import app.device.util.ChannelHelper
import app.h5.links.AppConfig
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.SPCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import java.util.logging.Level

object AppInitializer {

    /**
     * OkGo is bound to the given Application here, so this must run before OkGo requests are made.
     */
    fun configureOkGo(application: Application) {
        val okHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()

        // HTTP logging
        val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor("OkGo")
        // BODY prints headers and bodies of every request and response.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        loggingInterceptor.setColorLevel(Level.INFO)
        okHttpClientBuilder.addInterceptor(loggingInterceptor)

        // Timeouts
        okHttpClientBuilder.connectTimeout(60_000, TimeUnit.MILLISECONDS)
        // All three timeouts are 60,000 ms, that is 60 seconds each.
        okHttpClientBuilder.readTimeout(60_000, TimeUnit.MILLISECONDS)
        okHttpClientBuilder.writeTimeout(60_000, TimeUnit.MILLISECONDS)

        // Cookie jar
        okHttpClientBuilder.cookieJar(
            CookieJarImpl(SPCookieStore(application))
        )

        // OkGo default config
        OkGo.getInstance()
            .init(application)
            .setOkHttpClient(okHttpClientBuilder.build())
            .setCacheMode(CacheMode.NO_CACHE)
            .setCacheTime(-1) // never expire
            .setRetryCount(3)
    }

    /**
     * Initialize UMeng SDK.
     */
    fun initUmeng(context: Context) {

        // 微信appid appsecret
        PlatformConfig.setWeixin(AppConfig.wechatAppId, AppConfig.weixinSecret)
        // Shared files reach WeChat through a FileProvider with this authority; QQ uses the same
        // one.
        PlatformConfig.setWXFileProvider("com.fenvavex.psychologist.provider")

        // QQ appid appKey
        PlatformConfig.setQQZone(AppConfig.qqAppId, AppConfig.qqAppKey)
        PlatformConfig.setQQFileProvider("com.fenvavex.psychologist.provider")

        // The platform keys are set before init, and the trailing null leaves the push secret
        // unset.
        UMConfigure.init(
            context,
            AppConfig.umengAppKey,
            ChannelHelper.getChannel(context),
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
    }
}
