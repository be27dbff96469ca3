/*
 * Passes PassService and its base URL to BaseApi; each instance read constructs anew.
 */
package cn.com.syrabex.tripbus.http

class PassApi private constructor() : BaseApi<PassService>("https://card-api.example/platform/") {

    companion object {
        val instance: PassApi
            get() = PassApi()
    }

}
