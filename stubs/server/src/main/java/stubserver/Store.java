// Replaces the servers' shared database: seed data (seed.json), user accounts, tokens, SMS codes and uploaded files, in memory.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Store {
    /** Each service registers here how to clear its own state; reset() runs them all. */
    public static final List<Runnable> resetHooks = new CopyOnWriteArrayList<>();
    private static Store instance;

    public final JsonObject seed = new JsonObject();
    public final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    /** SMS codes "sent", keyed "phone|type". */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Uploaded files by image path (served by showImage.ap?imagePath=...). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static class User {
        public String id, phone, password, appToken, passengerId, cardAccount = "", cardPassword = "",
                name = "", nickName = "", iconPath = "", sex = "0", age = "", accessType = "1", lastTime = "";
        public boolean loggedIn;
        /** Free-form extra per-user values for any service. */
        public final Map<String, Object> extra = new ConcurrentHashMap<>();
    }

    public static synchronized Store get() {
        if (instance == null) {
            instance = new Store();
            instance.load();
        }
        return instance;
    }

    /** Reloads the seed and clears all state, the services' own included. */
    public void reset() {
        synchronized (this) {
            usersByPhone.clear();
            smsCodes.clear();
            files.clear();
            load();
        }
        for (Runnable r : resetHooks) r.run(); // outside the lock: hooks take their service's own lock
    }

    private void load() {
        for (String k : new ArrayList<>(seed.keySet())) seed.remove(k);
        for (String p : new String[]{System.getProperty("stubserver.seed", ""), "stubs/server/seed.json", "../stubs/server/seed.json", "seed.json"}) {
            File f = new File(p);
            if (p.isEmpty() || !f.isFile()) continue;
            try {
                JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) seed.add(e.getKey(), e.getValue());
                return;
            } catch (Exception e) {
                throw new IllegalStateException("bad seed file " + f.getAbsolutePath(), e);
            }
        }
    }

    public User userByToken(String bearerOrToken) {
        if (bearerOrToken == null) return null;
        String t = bearerOrToken.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        for (User u : usersByPhone.values()) if (t.equals(u.appToken)) return u;
        return null;
    }

    public User userById(String id) {
        if (id == null) return null;
        for (User u : usersByPhone.values()) if (id.equals(u.id)) return u;
        return null;
    }

    public synchronized User newUser(String phone, String password) {
        User u = new User();
        u.id = u.passengerId = UUID.randomUUID().toString().replace("-", "");
        u.phone = phone;
        u.password = password;
        u.appToken = UUID.randomUUID().toString();
        u.nickName = phone;
        u.lastTime = String.valueOf(System.currentTimeMillis());
        usersByPhone.put(phone, u);
        return u;
    }

    /** Keeps an uploaded file and returns the image path it is served under. */
    public String saveFile(byte[] bytes, String ext) {
        String path = "upload/" + UUID.randomUUID().toString().replace("-", "") + (ext == null ? "" : ext);
        files.put(path, bytes);
        return path;
    }

    public List<User> users() {
        return new ArrayList<>(usersByPhone.values());
    }
}
