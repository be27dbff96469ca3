/*
 * Extends Api, typed by CustomizationService, with a fixed base URL. Each getInstance call or
 * instance read creates a new object.
 */
package cn.com.syrabex.tripbus.http

import cn.com.syrabex.common.api.Api

class CustomizationApi : Api<CustomizationService>("https://haixing.syrabex.com.cn/GGCX/") {
    companion object {

        fun getInstance(): CustomizationApi {
            return CustomizationApi()
        }

        val instance: CustomizationApi
            @JvmName("instance") get() = getInstance()

    }


}
