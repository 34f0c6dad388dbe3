package com.facebook.login

import android.content.Intent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk

/** Plays Facebook's login screen: the result intent it returns for a granted access token. */
fun facebookLoginResult(token: String, userId: String): Intent {
    val permissions = listOf("public_profile", "email")
    val request = LoginManager.getInstance().createLoginRequest(permissions)
    val accessToken = AccessToken(token, FacebookSdk.getApplicationId(), userId, permissions, null, null,
        AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
    return Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken))
}
