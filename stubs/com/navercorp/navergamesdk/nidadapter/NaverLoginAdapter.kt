// Stand-in for the sign-in service's adapter, which can't be had here: it holds the token a caller gives it.
package com.navercorp.navergamesdk.nidadapter

import android.content.Context

object NaverLoginAdapter {
    var accessToken: String? = null
    fun isLogin(context: Context?) = accessToken != null
    fun token(context: Context?) = accessToken
}
