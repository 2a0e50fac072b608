package com.norsanix.android.engine.rest.httpconverters;

import com.norsanix.Utilities.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * Reads an entire response body as text and parses it into an org.json JSONObject. Text that is
 * not a JSON object becomes an empty object instead of an error, while read failures are logged
 * and rethrown. The body is closed in every path.
 */
public class JsonResponseBodyConverter implements Converter<ResponseBody, JSONObject> {

	/**
	 * Logs under HttpConverterFactory's simple name, not this class's.
	 */
	private static final String TAG = HttpConverterFactory.class.getSimpleName();

	@Override
	public JSONObject convert(ResponseBody value) throws IOException {
	    return readJsonObject(value);
	}

	public JSONObject readJsonObject(ResponseBody responseBody) throws IOException {
        try {
            JSONObject jsonObject = null;
            BufferedReader reader = null;

            StringBuilder builder = new StringBuilder();
            if (responseBody != null) {
                reader = new BufferedReader(responseBody.charStream());
                String line = null;
                try {
                    // readLine drops the line breaks. JSON treats newlines between tokens as
                    // whitespace, so joining the lines keeps the document's meaning.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage());
                    // Logged and rethrown, so the call fails instead of parsing partial text.
                    throw e;
                }
            }
            try {
                // An empty body gives "" and a JSON array such as "[1,2]" is not an object, so
                // both throw here and end as {}.
                jsonObject = new JSONObject(builder.toString());
            } catch (JSONException e) {
                Log.w(TAG, e.getMessage());
                // Callers cannot tell an unparsable response from a real empty object.
                jsonObject = new JSONObject();
            }
            return jsonObject;
        } finally {
            // Runs after both normal and exceptional exits so the connection is released.
            responseBody.close();
        }
    }
}
