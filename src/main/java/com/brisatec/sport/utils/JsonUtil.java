package com.brisatec.sport.utils;

import com.google.gson.Gson;

public class JsonUtil {

    /**
     * 对象转 JSON，字段名即 JSON 键名；List 转为 JSON 数组
     */
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
