/*
 * Converts between JSON text and objects with one shared Gson, turns an object's fields into a
 * parameter map by reflection, and reads JSON text from assets. Parse failures are swallowed, so
 * callers cannot tell bad JSON from empty input.
 */
package cn.com.syrabex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Json 解析工具
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    /** 解析对象，json 为空或格式错误时返回 null */
    public static <T> T parse(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /** 解析数组，json 为空或格式错误时返回空列表 */
    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        ArrayList<T> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // TypeToken.getParameterized builds ArrayList<clazz> at runtime, so elements
                // become real clazz instances instead of Gson's default maps.
                list = gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
            } catch (Exception e) {
                list = null;
            }
        }
        // Gson returns null for input such as "null"; that case also becomes an empty list.
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> ArrayList<T> json2List(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    /** 对象字段转请求参数，跳过空值 */
    public static Map<String, Object> Object2Map(Object obj) {
        Map<String, Object> map = new HashMap<>();
        if (obj == null) return map;
        // Walks the class and its superclasses up to Object. Subclasses come first and existing
        // keys are kept, so a subclass field hides a same-named superclass field.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    if (value != null && !map.containsKey(field.getName())) map.put(field.getName(), value);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return map;
    }

    /** 读取 assets 下的 json 文件 */
    public static String getJson(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and none are re-added, so the result is the lines
                // joined without separators. After an IOException it holds whatever was read
                // before the failure.
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
