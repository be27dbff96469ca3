/*
 * Pairs HiService with its base URL; each read of instance builds a new HiApi.
 */
package cn.com.syrabex.tripbus.http

import cn.com.syrabex.common.api.Api

class HiApi private constructor() : Api<HiService>("https://bus-api.example/GGCX/") {

    companion object {
        val instance: HiApi
            get() = HiApi()
    }

}
