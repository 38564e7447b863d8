/*
 * Reads a JSON file into an object of the given class with Gson; null when the file is missing
 * or does not parse.
 */
package com.melberix.video;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FileUtils
{
    public static <T> T parse(String path, Class<T> cls) {
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
