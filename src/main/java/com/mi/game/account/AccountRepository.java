/*
 * Refreshes the login token over the network only when needed, and caches the result in
 * SharedPreferences through SpHelper. refreshToken compares the last refresh time with the stored
 * expire times, then either emits true at once or returns a lazy Observable that runs
 * requestToken. requestToken's callback writes the token, user id, expire times, login flag and
 * refresh time, or clears them on error code 4101004. The next refreshToken call reads those same
 * keys, so the key strings in both methods must stay in step.
 */
package com.mi.game.account;

import android.text.TextUtils;
import android.util.Log;

import com.mi.game.api.ApiUrls;
import com.mi.game.model.LoginResponse;
import com.mi.game.net.CommonParams;
import com.mi.game.net.Crc32Util;
import com.mi.game.net.GameRequest;
import com.mi.game.net.ResponseCallback;
import com.mi.game.util.AppEnv;
import com.mi.game.util.SpHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class AccountRepository {
  /**
   * Emits one true and then completes on success, or emits an error on failure, through the
   * emitter that refreshToken's Observable supplies.
   */
  private void requestToken(final ObservableEmitter<Boolean> emitter) {
    CommonParams params = GameRequest.createParams();
    params.signature = ApiUrls.tokenUrl;
    ResponseCallback callback =
        new ResponseCallback(LoginResponse.class) {
          @Override
          public final void onSuccess(Object response) {
            LoginResponse result = (LoginResponse) response;
            try {
              // An empty token is only logged and nothing is stored, yet true is still emitted. A
              // null userInfo or token throws here, which skips onNext, so the subscriber
              // completes with no value.
              if (result.userInfo.token.isEmpty()) {
                Log.e("AccountRepository", "更新用户数据，用户名为空");
              } else {
                SpHelper.putString("key_biz_token_cache", result.userInfo.token);
                SpHelper.putLong("key_user_id_cache", result.userInfo.uid);
                SpHelper.putLong("key_user_token_expire_time", result.userInfo.tokenExpireTime);
                SpHelper.putBoolean("key_account_is_login", true);

                Map<String, String> gameTokenMap = result.gameTokens.get("");
                if (gameTokenMap != null) {
                  try {
                    String gameTokenStr = gameTokenMap.get("game_token");
                    // A missing or non-numeric expire_time makes parseLong throw
                    // NumberFormatException, which is caught below. The user fields stay stored,
                    // but the game token and refresh time are not written.
                    long gameTokenExpireTime = Long.parseLong(gameTokenMap.get("expire_time"));
                    SpHelper.putString("", gameTokenStr);
                    SpHelper.putLong("cmcp-expire-time", gameTokenExpireTime);
                    // The refresh time is written only after the game token parses; without it,
                    // refreshToken keeps asking for a new token.
                    SpHelper.putLong("KEY_LAST_REFRESH_TOKEN_TIME", System.currentTimeMillis());

                  } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("AccountRepository", "game token parse error", e);
                  }
                }
              }

              emitter.onNext(true);
            } catch (Exception e) {
              Log.e("AccountRepository", "refresh token success but has error", e);
            }
            emitter.onComplete();
          }

          @Override
          public final void onFailure(int errorCode, Exception e) {
            Log.e("AccountRepository", "", e);
            // For this code only, the session keys go back to defaults that refreshToken reads as
            // unset, so its next call requests again.
            if (errorCode == 4101004) {
              SpHelper.putString("key_biz_token_cache", "");
              SpHelper.putLong("key_user_id_cache", 0L);
              SpHelper.putLong("key_user_token_expire_time", -1L);
              SpHelper.putBoolean("key_account_is_login", false);
              SpHelper.putString("", "");
              SpHelper.putLong("cmcp-expire-time", -1L);

              SpHelper.putLong("KEY_LAST_REFRESH_TOKEN_TIME", -1L);
            }
            emitter.onError(e);
          }
        };

    Request.Builder builder = new Request.Builder();
    // With empty params, the builder keeps OkHttp's default GET and adds no signature headers.
    if (!TextUtils.isEmpty(params.params)) {
      // POST the body as an octet stream, signed and tagged with the app headers
      builder
          .method("POST", RequestBody.create(MediaType.parse("application/octet-stream"), params.params))
          .header("X-CF-Secret", Crc32Util.sign(params.params, ""))
          .header("X-CF-Appid", AppEnv.getAppId())
          .header("X-CF-Appkey", "")
          .header("", "" + System.currentTimeMillis() / 1000L);
    }
    GameRequest.send(builder.url(params.signature).build(), callback);
  }

  public Observable<Boolean> refreshToken() {
    boolean needTokenRefresh = true;

    // -1 means no refresh has been recorded, which forces a request.
    long lastRefreshTime = SpHelper.getLong("KEY_LAST_REFRESH_TOKEN_TIME", -1L);
    if (lastRefreshTime > 0L) {
      // The earlier of the two expire times governs; if either is -1, the minimum is not positive
      // and a request follows.
      long tokenExpireTime =
          Math.min(
              SpHelper.getLong("key_user_token_expire_time", -1L),
              SpHelper.getLong("cmcp-expire-time", -1L));
      if (tokenExpireTime > 0L) {
        long currTime = System.currentTimeMillis();
        // expire times are in seconds; refresh once half of the remaining lifetime has passed
        long refreshInterval = (tokenExpireTime * 1000L - lastRefreshTime) / 2L;
        // E.g. lastRefreshTime 1,000,000 ms and expire time 2,000 s give (2,000,000 − 1,000,000) /
        // 2 = 500,000 ms, so calls before 1,500,000 ms skip the request.
        if (currTime - lastRefreshTime < refreshInterval) {
          Log.d("AccountRepository", "");
          needTokenRefresh = false;
        }
      }
    }

    // Observable.create is lazy: requestToken, and with it the network call, runs on each
    // subscription, not when this method returns.
    return needTokenRefresh
        ? Observable.create((ObservableOnSubscribe<Boolean>) (emitter) -> requestToken(emitter))
        : Observable.just(true);
  }
}
