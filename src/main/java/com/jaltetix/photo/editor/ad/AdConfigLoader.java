/*
 * Builds the ad slot table from a JSON string held in the code and hands it to AdNativeManager,
 * which forwards it to AdCacheManager. Gson turns the text into AdMate objects, which are then
 * indexed by id. Any failure is caught and logged, and the previous table stays in place.
 */
package com.jaltetix.photo.editor.ad;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class AdConfigLoader {
    public static void loadConfig() {
        try {

            // Defines four slots. Three are banners; the last omits isBanner, so Gson leaves it
            // false. Each cacheTime of 2,400,000 ms is 40 minutes, and each entry's id equals its
            // admobId.
            String local_setting = "[\n" +
                    "  {\n" +
                    "    \"name\": \"staticBanner\",\n" +
                    "    \"id\": \"ca-app-pub-0000000000000000/0000000001\",\n" +
                    "    \"admobId\": \"ca-app-pub-0000000000000000/0000000001\",\n" +
                    "    \"impressionTime\": 25000,\n" +
                    "    \"isBanner\": true,\n" +
                    "    \"cacheTime\": 2400000\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"PackDetailBanner\",\n" +
                    "    \"id\": \"ca-app-pub-0000000000000000/0000000002\",\n" +
                    "    \"admobId\": \"ca-app-pub-0000000000000000/0000000002\",\n" +
                    "    \"impressionTime\": 20000,\n" +
                    "    \"isBanner\": true,\n" +
                    "    \"cacheTime\": 2400000\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"HomeBanner\",\n" +
                    "    \"id\": \"ca-app-pub-0000000000000000/0000000003\",\n" +
                    "    \"admobId\": \"ca-app-pub-0000000000000000/0000000003\",\n" +
                    "    \"impressionTime\": 10000,\n" +
                    "    \"isBanner\": true,\n" +
                    "    \"cacheTime\": 2400000\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"staticResult\",\n" +
                    "    \"id\": \"ca-app-pub-0000000000000000/0000000004\",\n" +
                    "    \"admobId\": \"ca-app-pub-0000000000000000/0000000004\",\n" +
                    "    \"impressionTime\": 30000,\n" +
                    "    \"cacheTime\": 2400000\n" +
                    "  }\n" +
                    "]";
            // The TypeToken carries the List<AdMate> element type, which a plain class literal
            // would lose to erasure.
            List<AdMate> settingList = new Gson().fromJson(local_setting,
                    new TypeToken<List<AdMate>>() {}.getType());
            if (settingList != null && settingList.size() > 0) {
                HashMap<String, AdMate> adObjectHashMap = new HashMap();
                for (AdMate bean : settingList) {
                    // If an id repeats, the later entry wins.
                    adObjectHashMap.put(bean.getId(), bean);
                }
                AdLog.log("initConfig："+adObjectHashMap.toString());
                AdNativeManager.getInstance().updateAdMates(adObjectHashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.log("initConfig："+"读取本地配置文件 失败");
        }
        // Logged on both the success and the failure path.
        AdLog.log("initConfig："+"读取本地配置文件");
    }
}
