/*
 * Collects the app's shared constants in one companion object, so any code reads them as
 * Constants.NAME: a page size, activity request codes, keys for extras and saved values, server
 * status codes, payment settings and server URLs. All of them are compile-time constants except
 * ID_TOKEN, a var whose value can change at runtime and is then seen by every reader. Values are
 * compared exactly as written, so changing a key string or a code number stops it matching values
 * written under the old one.
 */
package cn.com.syrabex.tripbus

class Constants {
    companion object {
        const val PAGE_SIZE = 20

        const val buglyAppId = "YOUR_BUGLY_APP_ID"

        const val USER = "user_spf"
        const val REAL_USER = "real_user_spf"
        /**
         * Declared var, not const, so it is read at runtime instead of being inlined into callers,
         * and assigning it changes the value for all code in the process.
         */
        var ID_TOKEN = "token"

        /**
         * Request codes sit in the 500s and 600s and are not declared in numeric order; for
         * example, CODE_SELECT_IMAGE (505) follows CODE_CHANGE_COLLECT (508). Every value is
         * distinct, so a new one must use an unused number or two results become
         * indistinguishable.
         */
        const val CODE_SELECT_CITY = 501
        const val CODE_LOGIN_ACTION = 502
        const val CODE_ADD_LOST = 503
        const val CODE_EDIT_INFO = 504
        const val CODE_LOCATION = 506
        const val CODE_CHANGE_PASS = 507
        const val CODE_CHANGE_COLLECT = 508
        const val CODE_SELECT_IMAGE = 505
        const val CODE_ADD_FACE = 603
        const val CODE_CHARGE_FACE = 605
        const val CODE_REIMPORT_FACE = 604
        const val CODE_SCAN_SUCCESS = 601
        const val CODE_RECHARGE = 602
        const val CODE_SELECT_BANK = 600
        const val CODE_UPGRADE = 510

        /**
         * Every key string is distinct; two constants sharing a string would read and overwrite
         * each other's data.
         */
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_USER_INFO = "user_info"
        const val WEB_URL = "web_url"
        const val EXTRA_URL_NAME = "extra_url_name"
        const val WEB_TYPE = "web_type"
        const val EXTRA_IS_REIMPORT = "is_reimport"
        const val RISK_MONEY = "risk_money"
        const val EXTRA_FLAG_WECHAT = "extra_flag_wechat"
        const val EXTRA_FLAG_YIPAY = "extra_flag_yipay"
        const val EXTRA_FLAG_WECHAT_PAY = "extra_flag_wechat_pay"
        const val EXTRA_FLAG_UNION = "extra_flag_union"
        const val EXTRA_FLAG_FACE = "extra_flag_face"
        const val WEB_TYPE_NEWS = 0
        const val WEB_TYPE_INFO = 1
        const val WEB_TYPE_INFO_TWO = 2
        const val EXTRA_CITY_ALIAS = "extra_city_alias"
        const val EXTRA_USER_INFO_INFO = "user_info_info"
        const val EXTRA_USER_ID = "user_id"
        const val CARD_ACCOUNT = "card_account"
        const val CARD_PASSWORD = "card_password"
        const val ECARD_ID = "ecard_id"
        const val TENANT_CODE = "tenant_code"
        const val NICK_NAME = "nick_name"
        const val ECARD_BALANCE = "ecard_balance"
        const val EXTRA_MOBILE = "mobile"
        const val AVATAR_PATH = "avatar_path"
        const val EXTRA_IMAGE_SUFFIX = "image_suffix"
        const val UPDATETAG = "update_tag"
        const val UPDATE_IGNOR_VERSION = "update_ignore_version" //忽略的版本，不需要提示
        const val VERSION_NAME = "version_name"
        const val DOWNLOAD_TASK_ID = "download_task_id" //下载apk的taskId
        const val LOCATION_CITY_CODE = "location_city_code"
        const val CITY_CODE = "city_code"
        const val CITY_NAME = "city_name"

        const val EXTRA_ONE_CARD = "extra_one_card"
        const val EXTRA_ID = "extra_id"
        const val KEY_HOME_ACTION = "key_home_action"
        const val EXTRA_ORG_ID = "extra_org_id"
        const val EXTRA_COMPANY = "extra_company"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_IS_OPEN = "is_open"
        const val EXTRA_HOME = "extra_home"
        const val FLAG_OPEN_BUS = "flag_open_bus"
        const val EXTRA_SUB = "extra_sub"
        const val EXTRA_PASSWORD = "password"
        /**
         * Status codes are strings, so comparison is textual: "00" matches success but "0" does
         * not, and the leading zero must be kept.
         */
        const val CODE_HTTP_SUCCESS = "00"//成功码
        const val CODE_HTTP_FAIL = "01"//失败码
        const val USER_NOT_FOUND = "02"//没有注册用户
        const val TENANT_NOT_FOUND = "03"//租户未设置
        const val TENANT_NO_AUTH = "04"//租户未授权
        const val ECARD_NOT_FOUND = "05"//一卡通信息未设置
        /**
         * Going by their comments, codes in the 100s concern the QR-code and card flow, and codes
         * in the 200s the face flow.
         */
        const val APP_QRCODE_ECARD_NULL = "101"//绑卡失败
        const val APP_QRCODE_ECARD_BALANCE_NULL = "102"//余额为空
        const val APP_QRCODE_ECARD_PAYTYPE_NULL = "103"//没有可用的扣费方式
        const val APP_QRCODE_ECARD_WECHAT_NULL = "104"//还未开通免密支付
        const val APP_QRCODE_SYSTEM_ERROR = "105"//系统错误
        const val APP_QRCODE_ECARD_WECHAT_ERROR = "106"//微信码不存在
        const val APP_QRCODE_ECARD_WECHAT_BLOCKED = "109"//已被冻结
        const val APP_QRCODE_ECARD_WECHAT_OVERDUE = "110"//已过期
        const val APP_QRCODE_ECARD_WECHAT_UNPAID = "111"//已经欠款
        const val APP_FACE_KC_ERROR = "201"//客户错误
        const val APP_FACE_SYSTEM_ERROR = "202"//系统错误
        const val APP_FACE_USERCONFIRM = "203"//用户没有用户确认码
        const val APP_FACE_FACEISUSERD = "204"//人脸已经被注册
        const val APP_FACE_FACENOTFOUND = "205"//人脸未在白名单中注册
        /**
         * Both pages repeat the BUS_URL prefix as literal text, so changing BUS_URL does not move
         * them.
         */
        const val CARD_BIND = "https://bus.example/GGCX/webview/index.html"
        const val CARD_BIND_SUCESS ="https://bus.example/GGCX/webview/registerSuc.html"

        const val WX_APP_ID = "YOUR_WX_APP_ID"//APP ID
        const val WX_MCH_ID = "YOUR_WX_MCH_ID"//商户号
        const val WX_CONTRACT_DISPALY_ACCOUNT = ""//签约后用于展示的微信号
        const val WX_SUB_APPID = ""//子商户公众账号ID
        const val WX_NOTIFY_URL = ""//异步通知回调地址
        const val WX_REQUEST_SERIAL  = 0//请求序列号
        const val WX_CONTRACT_CODE = "YOUR_WX_CONTRACT_CODE"//商户的委托代扣协议号
        const val WX_PLAN_ID = "YOUR_WX_PLAN_ID"//模板ID
        const val WX_SIGNING_URL = "https://api.mch.weixin.qq.com/papay/partner/entrustweb"//签约链接


        /**
         * Private, so only code inside Constants can read it. BUS_URL and CUSTOM_URL below hold
         * identical strings but are separate constants, so editing one leaves the other unchanged.
         */
        private const val BASE_URL = "https://bus.example/"
        const val BUS_URL ="https://bus.example/GGCX/"
        const val CUSTOM_URL = "https://bus.example/GGCX/"
        private const val DOMAIN_NAME = "bus.example"
        const val TYPE_MODEL = "13"
        const val TYPE_USING = "e5cc3aa5a6f44469ae66c21ed2f679dd"
        const val TYPE_MODEL_XZ = "4f0842beacb94bc1a6f83e7d13ccf43d"
        /**
         * Column ids run from 1 to 12 without 5 and are declared out of order; each value is
         * distinct.
         */
        const val COLUMN_NEWS = 6
        const val COLUMN_INFO = 7
        const val COLUMN_LOCAL_HOTEL = 8
        const val COLUMN_MARKET = 9
        const val COLUMN_ATTRACTION = 1
        const val COLUMN_CUISINE = 2
        const val COLUMN_CARD = 10
        const val COLUMN_TRAVEL = 4
        const val COLUMN_HOTEL = 3
        const val COLUMN_RESTAURANT = 11
        const val COLUMN_OIL = 12
        const val USER_AGGREMENT = "https://bus.example/GGCX/app/personMent.ap"
        const val PROTOCOL_URL = "https://bus.example/GGCX/app/agreement.ap"
        /**
         * Ends with imagePath= so that a path can be appended directly, as AttractionAdapter does
         * with item.imgPath; that concatenation does not URL-encode the path.
         */
        const val IMAGE_SUFFIX = "https://bus.example/GGCX/weixin/showImage.ap?imagePath="
        /**
         * A secure websocket address ending in a slash, so a further path segment can follow
         * directly.
         */
        const val WS_URL = "wss://bus.example/platform/websocket/consumption/"
        const val POINT_NO = "pointNO"
        const val PLATFORM_URL = "https://card-platform.example/platform/"
    }
}
