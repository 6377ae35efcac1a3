/*
 * Merges a map of extra query parameters into a URL by rebuilding its query, keeping keys in
 * first-seen order and letting a strategy decide what happens when a key already exists. KEEP_NEW
 * replaces the old values, KEEP_ALL appends the new value after them, and any other strategy,
 * KEEP_OLD included, keeps the old values. Any exception returns the input URL unchanged.
 */
package com.tencent.gamehelper.open.utils;

import android.net.Uri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlUtil {
    public static final String KEEP_NEW="new";
    public static final String KEEP_OLD="old";
    public static final String KEEP_ALL="all";

    /**
     * Source-only marker with no members, so the compiler does not restrict which strings are
     * passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeepStrategy {

    }

    /**
     * Example: ?a=1&b=2 with {a:3, c:4} gives ?a=1&a=3&b=2&c=4 under KEEP_ALL, ?a=3&b=2&c=4 under
     * KEEP_NEW and ?a=1&b=2&c=4 under KEEP_OLD. New keys follow existing ones because
     * LinkedHashMap keeps the original insertion order.
     */
    public static String concatParams(String url, Map<String,Object> params,@KeepStrategy String strategy){
        try {
            Uri uri=Uri.parse(url);
            List<String> keys=new ArrayList<>(uri.getQueryParameterNames());
            Map<String,List<String>> param=new LinkedHashMap<>();
            for(String key:keys){
                param.put(key,uri.getQueryParameters(key));
            }
            for(String key:params.keySet()){
                List<String> originValues=param.get(key);
                if(originValues==null||strategy.equals(KEEP_NEW)){
                    List<String> values=new ArrayList<>();
                    // Values go through toString, so a null map value throws and the call returns
                    // the original url; a null strategy does the same once a key collides.
                    values.add(params.get(key).toString());
                    param.put(key,values);
                }else if(strategy.equals(KEEP_ALL)){
                    List<String> values=new ArrayList<>(originValues);
                    values.add(params.get(key).toString());
                    param.put(key,values);
                }
            }
            Uri.Builder builder=uri.buildUpon();
            // Every value, old ones included, is re-encoded from its decoded form.
            builder.clearQuery();
            for(String key:param.keySet()){
                List<String> values=param.get(key);
                if(values!=null) {
                    for (String value : values) {
                        builder.appendQueryParameter(key, value);
                    }
                }
            }
            return builder.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
