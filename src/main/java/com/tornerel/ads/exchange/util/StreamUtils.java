/*
 * Reads a whole stream into one String in the given charset, returning null if reading fails.
 */
package com.tornerel.ads.exchange.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class StreamUtils {

    public static String readToString(InputStream inputStream, Charset charset) {
        Reader reader = null;
        String result = null;
        try {
            reader = new InputStreamReader(inputStream, charset);
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(reader);
            // readLine strips line terminators and none are appended back, so "a\nb" comes back as
            // "ab".
            String line = bufferedReader.readLine();
            while (line != null) {
                stringBuilder.append(line);
                line = bufferedReader.readLine();
            }
            result = stringBuilder.toString();
        } catch (Exception | Error e) {
            LogUtils.logError("InputStreamUtil", e.toString());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
