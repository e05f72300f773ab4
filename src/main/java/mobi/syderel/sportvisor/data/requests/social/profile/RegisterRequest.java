/*
 * Wraps a registration call as a RoboSpice request yielding a JsonToken, handing the given
 * parameter map to PostRegisterRequest and offering a fixed cache key.
 */
package mobi.syderel.sportvisor.data.requests.social.profile;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.HashMap;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonToken;

public class RegisterRequest extends SpringAndroidSpiceRequest<JsonToken> {
    HashMap<String, String> params;

    public RegisterRequest(HashMap<String, String> p) {
        super(JsonToken.class);
        params = p;
    }



    @Override
    public JsonToken loadDataFromNetwork() throws Exception {
        // Calls the inner request directly, so its token or thrown exception becomes this
        // request's result.
        return new PostRegisterRequest(params).loadDataFromNetwork();
    }

    /**
     * Returns the same key on every call, whatever the params.
     */
    public static String createCacheKey() {
        return "auth_token";
    }
}
