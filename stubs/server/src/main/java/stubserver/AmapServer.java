// Replaces AMap's web service restapi.amap.com (asked by the AMap search stand-in): the live weather of the seeded cities.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;

public class AmapServer implements Service {
    @Override
    public MockResponse handle(Req r) {
        // Key and extensions go unread here; AMap rejects an invalid key and returns forecasts for
        // extensions=all.
        if (!r.path.equals("v3/weather/weatherInfo")) return null;
        String city = r.p("city");
        List<JsonObject> lives = new ArrayList<>();
        for (JsonElement e : Store.get().seed.getAsJsonArray("weather")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("city").getAsString().equals(city) || w.get("adcode").getAsString().equals(city)) lives.add(w);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", lives.isEmpty() ? "0" : "1");
        answer.put("info", lives.isEmpty() ? "INVALID_PARAMS" : "OK");
        answer.put("infocode", lives.isEmpty() ? "20000" : "10000");
        answer.put("count", String.valueOf(lives.size()));
        answer.put("lives", lives);
        return Json.raw(answer);
    }
}
