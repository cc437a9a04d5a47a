package com.fushi.business.base.data.model.bean

/** 最后一次登录的信息 */
data class LoginInfo(val shopId: String?, val userName: String?)
